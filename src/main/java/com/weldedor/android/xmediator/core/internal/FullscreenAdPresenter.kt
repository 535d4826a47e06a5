/*
 * Tracks the latest AdBufferService: create builds one and stores it, replacing any earlier one,
 * and isReady and show forward the ad type to it.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Creates the fullscreen ad buffer at init and shows its ads (XMediatorAds). Only the service
 * created last is served.
 */
internal class FullscreenAdPresenter(
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    adFormatResolver: AdFormatResolver,
) {
    /**
     * Volatile, so a service stored by create on one thread is seen by isReady and show on
     * another.
     */
    @Volatile
    private var service: AdBufferService? = null

    fun create(): AdBufferService = AdBufferService(dispatchers, application).also { service = it }

    /**
     * Gives false until create has run.
     */
    fun isReady(adType: AdType): Boolean = service?.isReady(adType) ?: false

    fun show(adType: AdType, activity: Activity) {
        service?.show(adType, activity)
            ?: XMediatorLogger.warning(Category.adBuffer) { "No ${adType.longName} to show: the ad buffer is not running" }
    }
}
