/*
 * Wraps one loaded fullscreen ad. On show, it passes the adapter's show callbacks on to the ad
 * notifier, with optional screenshot detection. Both toggles are read once when the show starts,
 * so every callback of that show follows the same choice.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A loaded fullscreen ad waiting in the buffer. ad is a Showable (checked when it was loaded);
 * onHandedOut runs when the buffer hands it out for a show.
 */
internal class BufferedAd(
    private val request: AdLoadRequest,
    private val ad: Loadable,
    private val loadResult: LoadResult,
    private val adNotifier: AdNotifier,
    private val onHandedOut: () -> Unit,
) {
    /**
     * Read on each access, so it follows the adapter's current readiness.
     */
    val isReady: Boolean get() = (ad as Showable).isReady

    /**
     * The impression is the network's impression callback when the fullscreen impression toggle is
     * on for the network, else onShowed. The ad is destroyed once dismissed or failed.
     */
    fun show(activity: Activity, screenshotDetector: FullscreenScreenshotDetector) {
        // Runs before the show is attempted, so it runs even when the show fails at once.
        onHandedOut()
        val networkImpression = XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(loadResult.getNetworkName())
        val detectScreenshots = XMediatorToggles.isFullscreenScreenshotsReportEnabled
        log { "Showing - Network: ${loadResult.getNetworkName()}" }
        if (detectScreenshots) {
            screenshotDetector.startDetection(request.placementId, request.adType, loadResult)
        }
        (ad as Showable).show(activity, object : AdapterShowListener {
            override fun onShowed() {
                log { "Showed" }
                adNotifier.notifyShowed()
                // With network impressions off, onShowed reports an impression without info; with
                // them on, only the onNetworkImpression callbacks do, so exactly one path reports.
                if (!networkImpression) adNotifier.notifyImpression(null)
            }

            override fun onFailedToShow(adapterShowError: AdapterShowError) {
                log { "Failed to show: $adapterShowError" }
                // Detection stops here and on dismiss, the two ways a show ends, and only when it
                // was started.
                if (detectScreenshots) screenshotDetector.stopDetection()
                adNotifier.notifyShowFailed(ShowError.ShowFailed(ADAPTER_SHOW_FAILED))
                // Destroyed only after the notifier has been told, both here and on dismiss.
                ad.destroy()
            }

            override fun onNetworkImpression(info: AdapterImpressionInfo) {
                if (networkImpression) adNotifier.notifyImpression(info)
            }

            override fun onNetworkImpression() {
                if (networkImpression) adNotifier.notifyImpression(null)
            }

            override fun onDismissed() {
                log { "Dismissed" }
                adNotifier.notifyClosed()
                if (detectScreenshots) screenshotDetector.stopDetection()
                ad.destroy()
            }

            override fun onClicked() {
                log { "Clicked" }
                adNotifier.notifyClicked()
            }

            override fun onEarnedReward() {
                log { "Earned reward" }
                adNotifier.notifyEarnedReward()
            }
        })
    }

    private fun log(message: () -> String) {
        // Each line carries the lifecycle id, ad type and placement so that one show can be
        // followed through the log.
        XMediatorLogger.info(Category.adBuffer) { "(lid:${loadResult.lifecycleId}) ${request.adType.longName} ${request.placementId} ${message()}" }
    }

    companion object {
        /**
         * The show-failure code for a failure the network adapter reported.
         */
        const val ADAPTER_SHOW_FAILED = 2
    }
}
