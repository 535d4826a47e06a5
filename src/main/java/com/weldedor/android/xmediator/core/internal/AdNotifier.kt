/*
 * notifyLoaded, setAdSpace and notifyShowed only record state. The other methods send reports, so
 * each report uses whatever those three calls last set.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo

/**
 * Reports one loaded ad's impression, click, earned reward, show failure and close to the event
 * tracker, each with the time since [notifyLoaded] and the ad space last set. The load result is
 * read at report time, so an ad taken from the cache after this notifier was made is reported with
 * its own result.
 */
internal class AdNotifier(
    private val eventTracker: EventTracker,
    private val timeProvider: TimeProvider,
    private val adRepository: AdRepository,
) {
    /**
     * Set at construction, so latency counts from creation until notifyLoaded stamps the time
     * again.
     */
    private var loadedAt = timeProvider.millis()
    private var adSpace: String? = null
    /**
     * notifyClosed reports the current time minus this value as the time shown, so it expects
     * notifyShowed to have run first.
     */
    private var shownAt = 0L

    fun notifyLoaded() {
        loadedAt = timeProvider.millis()
    }

    fun setAdSpace(adSpace: String?) {
        this.adSpace = adSpace
    }

    fun notifyShowed() {
        shownAt = timeProvider.millis()
    }

    fun notifyClosed() {
        eventTracker.trackClosed(loadResult(), latency(), timeProvider.millis() - shownAt, null)
    }

    fun notifyImpression(impressionInfo: AdapterImpressionInfo?) {
        // The impression info, which may be null, is added to the load result that is reported.
        eventTracker.trackImpression(loadResult().withImpressionInfo(impressionInfo), latency(), null, null)
    }

    fun notifyClicked() {
        eventTracker.trackClick(loadResult(), latency(), null)
    }

    fun notifyEarnedReward() {
        eventTracker.trackEarnedReward(loadResult(), latency(), null)
    }

    fun notifyShowFailed(showError: ShowError) {
        eventTracker.trackImpressionError(loadResult(), latency(), showError, null, null)
    }

    private fun loadResult() = adRepository.loadResult.withAdSpace(adSpace)

    /**
     * Example: an ad loaded at 1000 ms and clicked at 4500 ms is reported with a latency of 3500
     * ms.
     */
    private fun latency() = timeProvider.millis() - loadedAt
}
