/*
 * Public facade for interstitial and rewarded ads. The nested objects fix the ad type and call
 * private helpers, which check XMediatorLocator.isInitialized before using fullscreenAdPresenter.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.XMediatorLocator

/**
 * Fullscreen ads served from the buffer that initialization prefetches. Before initialization
 * nothing is ready and nothing is shown.
 */
object XMediatorAds {
    object Interstitial {
        fun isReady(): Boolean = isReady(AdType.INTERSTITIAL)

        fun show(activity: Activity) = show(AdType.INTERSTITIAL, activity)
    }

    object Rewarded {
        fun isReady(): Boolean = isReady(AdType.REWARDED)

        fun show(activity: Activity) = show(AdType.REWARDED, activity)
    }

    /**
     * The && short-circuits, so fullscreenAdPresenter is read only after initialization.
     */
    private fun isReady(adType: AdType): Boolean =
        XMediatorLocator.isInitialized && XMediatorLocator.fullscreenAdPresenter.isReady(adType)

    private fun show(adType: AdType, activity: Activity) {
        // Logs a warning and returns, so a call made before initialization shows nothing and
        // raises nothing here.
        if (!XMediatorLocator.isInitialized) {
            XMediatorLogger.warning(Category.adBuffer) { "No ${adType.longName} to show: XMediator is not initialized" }
            return
        }
        XMediatorLocator.fullscreenAdPresenter.show(adType, activity)
    }
}
