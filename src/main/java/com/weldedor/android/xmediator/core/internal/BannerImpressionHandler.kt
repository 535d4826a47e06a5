/*
 * Picks an impression tracker for a loaded banner and turns each tracker result into SDK
 * notifications. startTracking must run first, because it stores the delegate and ad space and
 * then registers the callback. The callback sends Impressed results to handleImpression and Failed
 * results to handleImpressionError. Both handlers read the stored adSpace and report through the
 * shared AdNotifier, setting its ad space before each notification.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

import kotlinx.coroutines.CoroutineScope

internal class BannerImpressionHandler(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val coroutineScope: CoroutineScope,
    private val waterfallLoaded: AdRepository,
    private val adNotifier: AdNotifier,
    private val uuid: String,
    internal val adTypeLogger: AdTypeLogger,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) : LogContext {

    internal var delegate: BannerImpressionDelegate? = null
    internal var adSpace: String? = null
    internal var impressionTracker: ImpressionTracker? = null
    /**
     * This class never assigns it, so whatever was set from outside, including null, goes to
     * notifyImpression unchanged.
     */
    internal var adapterImpressionInfo: AdapterImpressionInfo? = null

    fun startTracking(viewable: Viewable, delegate: BannerImpressionDelegate, adSpace: String?) {
        this.delegate = delegate
        this.adSpace = adSpace
        impressionTracker =
            when {
                // Network-reported impressions are used when the load result's viewability config
                // asks for them or the toggle is on for this network. Even then, an adapter not
                // marked networkImpressionAware falls back to viewability tracking. For example,
                // trackNetworkImpressions false, toggle on and an aware adapter give a
                // NetworkImpressionTracker.
                waterfallLoaded.loadResult.viewability?.trackNetworkImpressions == true ||
                    XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(waterfallLoaded.loadResult.getNetworkName()) ->
                    if ((waterfallLoaded.adapter as BannerAdapter).networkImpressionAware) {
                        NetworkImpressionTracker(coroutineScope, viewable, uuid)
                    } else {
                        // Viewability tracking uses the load result's configuration, or
                        // ViewabilityConfiguration.DEFAULT when that is null.
                        BannerViewabilityTracker(
                            coroutineDispatchers,
                            coroutineScope,
                            viewable,
                            waterfallLoaded.loadResult.viewability ?: ViewabilityConfiguration.DEFAULT,
                            uuid,
                            appVisibilityState = appVisibilityState
                        )
                    }

                else ->
                    BannerViewabilityTracker(
                        coroutineDispatchers,
                        coroutineScope,
                        viewable,
                        waterfallLoaded.loadResult.viewability ?: ViewabilityConfiguration.DEFAULT,
                        uuid,
                        appVisibilityState = appVisibilityState
                    )
            }

        // Each result the tracker reports is sent, by subtype, to one of the two handlers below.
        impressionTracker?.track { impressionStatus ->
            when (impressionStatus) {
                is ImpressionResult.Impressed -> handleImpression()
                is ImpressionResult.Failed -> handleImpressionError(impressionStatus)
            }
        }
    }

    private fun handleImpression() {
        val impressionData =
            ImpressionData.from(
                LoadResultMapper.impressionNetwork(waterfallLoaded.loadResult),
                waterfallLoaded.loadResult.matchedSource?.instance,
                adSpace
            )

        log(Level.INFO) { "Banner impression for placement $adSpace: $impressionData" }
        // The ad space is set first so the notifier holds this placement when it handles the
        // impression.
        adNotifier.setAdSpace(adSpace)
        adNotifier.notifyImpression(adapterImpressionInfo)

        // The notifier above is told in every case, but the delegate hears only when
        // ImpressionData.from returned data and a delegate is set.
        impressionData?.let { delegate?.notifyImpression(it) }
    }

    private fun handleImpressionError(impressionStatus: ImpressionResult.Failed) {
        log(Level.WARN) { "Banner impression failed for placement $adSpace with code ${impressionStatus.code}" }
        // Failures are always logged, but they are reported as a show failure with the tracker's
        // code only when this toggle is on.
        if (XMediatorToggles.bannerImpressionErrorEnabled) {
            adNotifier.setAdSpace(adSpace)
            adNotifier.notifyShowFailed(ShowError.ShowFailed(impressionStatus.code))
        }
    }

    override fun format() = "BannerImpressionHandler"

    // Prefixes every message with this handler's uuid
    private fun log(level: Level, message: () -> String) {
        adTypeLogger.log(level) { "[$uuid] ${message()}" }
    }
}
