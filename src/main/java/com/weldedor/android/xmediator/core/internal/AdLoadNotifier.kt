/*
 * Buffers an ad load result until flushPendingLoadResult is called, then sends results to the
 * EventTracker along with a report from the optional AdOpportunityTracker. Match, buffering-start
 * and failed-request events go straight through.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Holds a [LoadResult] until [flushPendingLoadResult] is called and then hands it to the notifier service
 */
internal class AdLoadNotifier(
    private val notifierService: EventTracker,
) : AdLoadListener {
    private var pendingLoadResult: LoadResult? = null

    private var adOpportunityTracker: AdOpportunityTracker? = null

    private var isReady: Boolean = false

    fun flushPendingLoadResult() {
        // Sending a held result leaves isReady false, so later results are still held. With
        // nothing held, the flag opens the direct path.
        pendingLoadResult?.let {
            notifierService.trackAdResult(it, adOpportunityTracker?.report())
        } ?: run {
            isReady = true
        }
    }

    override fun onLoadResultReceived(loadResult: LoadResult) {
        if (isReady) {
            notifierService.trackAdResult(loadResult, adOpportunityTracker?.report())
        } else {
            // Only the latest early result is kept; an earlier one is overwritten.
            pendingLoadResult = loadResult
        }
    }

    override fun onRequestMatched(
        adEvent: AdEventSource.AdEvent?,
        lastLoadResult: LoadResult,
    ) {
        notifierService.onRequestMatched(
            adEvent,
            lastLoadResult,
        )
    }

    fun setAdOpportunityTracker(adOpportunityTracker: AdOpportunityTracker) {
        this.adOpportunityTracker = adOpportunityTracker
    }

    fun onLifecycleId(lifecycleId: String) {
        notifierService.trackStartedBuffering(lifecycleId)
    }

    override fun trackFailedRequest(
        lifecycleId: String?,
        error: AdError.AdErrorDetail,
    ) {
        notifierService.trackFailedRequest(lifecycleId, error)
    }
}
