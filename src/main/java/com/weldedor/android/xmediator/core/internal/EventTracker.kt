/*
 * Records ad lifecycle activity along two coroutine paths that share one scope. dispatchEvent
 * sends a viewer event built from eventPayloadFactory, tagged with a placement id and a lifecycle
 * id. launchTracking runs a suspending block that builds a payload with payloadFactory, tagged
 * with an AdEventType. Most show and load methods call launchTracking and then trackLoadEvent, so
 * one event takes both paths. The created, loading, buffering, destroyed and failed-request
 * methods take only the viewer path, and onRequestMatched takes only the tracking path. Each
 * method returns once its coroutines are launched.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EventTracker @JvmOverloads constructor(
    val payloadFactory: AdPayloadFactory,
    private val eventPayloadFactory: EventPayloadFactory,
    val notifierRepository: NotifierService,
    val saveViewerEvent: SaveViewerEvent,
    private val bypassMatching: Boolean,
    private val placementId: String?,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AdLoadListener {

    /**
     * Every coroutine this tracker starts runs here. On the default IO dispatcher, the two
     * launches made by one call may run concurrently, and this code enforces no order between
     * them.
     */
    private val scope = CoroutineScope(dispatcher)

    /**
     * With bypassMatching set, every type passes. Otherwise only MatchedRequest passes, and only
     * when the matched source has non-null details extras. For example, Impression returns false
     * unless bypass is on.
     */
    fun isTrackable(type: AdEventType, result: LoadResult): Boolean {
        if (bypassMatching) return true
        return when (type) {
            AdEventType.MatchedRequest -> result.matchedSource?.details?.extras != null
            else -> false
        }
    }

    fun trackCreated() {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = null,
            type = ViewerEvent.Type.Created,
            payload = eventPayloadFactory.build(),
        )
    }

    /**
     * A null result gives a Destroyed event with a null lifecycle id.
     */
    fun trackDestroyed(result: LoadResult?) {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = result?.lifecycleId,
            type = ViewerEvent.Type.Destroyed,
            payload = eventPayloadFactory.build(),
        )
    }

    /**
     * Maps the AdEventType to a viewer type through EventTypeMapper. Metadata is null for the
     * matched and unmatched request calls.
     */
    fun trackLoadEvent(type: AdEventType, result: LoadResult, metadata: EventMetadata?) {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = result.lifecycleId,
            type = EventTypeMapper.toViewerType(type),
            payload = eventPayloadFactory.build(result, metadata),
        )
    }

    fun trackLoading(lifecycleId: String?) {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = lifecycleId,
            type = ViewerEvent.Type.Loading,
            payload = eventPayloadFactory.build(),
        )
    }

    /**
     * Turns the AdError detail into a payload error before building the viewer payload.
     */
    override fun trackFailedRequest(lifecycleId: String?, error: AdError.AdErrorDetail) {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = lifecycleId,
            type = ViewerEvent.Type.FailedRequest,
            payload = eventPayloadFactory.build(error = error.toPayloadError()),
        )
    }

    /**
     * Uses the given uuid in place of the tracker's placementId. The lifecycle id comes from
     * bufferLifecycleId, not from lifecycleId.
     */
    fun trackAdReceivedFromBuffer(uuid: String, loadResult: LoadResult) {
        dispatchEvent(
            placementId = uuid,
            lifecycleId = loadResult.bufferLifecycleId(),
            type = ViewerEvent.Type.AdReceivedFromBuffer,
            payload = eventPayloadFactory.build(loadResult),
        )
    }

    fun trackStartedBuffering(lifecycleId: String) {
        dispatchEvent(
            placementId = placementId,
            lifecycleId = lifecycleId,
            type = ViewerEvent.Type.StartedBuffering,
            payload = eventPayloadFactory.build(),
        )
    }

    /**
     * The matched or unmatched type comes from isMatched. The same type tags both the tracking
     * payload and the viewer event.
     */
    override fun onLoadResultReceived(loadResult: LoadResult) {
        val type = when {
            loadResult.isMatched() -> AdEventType.MatchedRequest
            else -> AdEventType.UnmatchedRequest
        }
        launchTracking(type) {
            payloadFactory.create(loadResult = loadResult)
        }
        trackLoadEvent(type, loadResult, null)
    }

    /**
     * A null event means unmatched. No viewer event is dispatched here.
     */
    override fun onRequestMatched(event: AdEventSource.AdEvent?, lastLoadResult: LoadResult) {
        val type = when (event) {
            null -> AdEventType.UnmatchedRequest
            else -> AdEventType.MatchedRequest
        }
        launchTracking(type) {
            payloadFactory.create(
                loadResult = lastLoadResult,
                adEvent = event,
            )
        }
    }

    fun trackClosed(
        loadResult: LoadResult,
        adLoadDurationInMillis: Long,
        showDurationInMillis: Long,
        showId: String?,
    ) {
        // Built once, so the tracking payload and the viewer event carry the same durations.
        val metadata = EventMetadata(
            adLoadDurationInMillis = adLoadDurationInMillis,
            showDurationInMillis = showDurationInMillis,
        )
        launchTracking(AdEventType.Closed) {
            payloadFactory.create(
                loadResult = loadResult,
                metadata = metadata,
                showId = showId,
            )
        }
        trackLoadEvent(AdEventType.Closed, loadResult, metadata)
    }

    fun trackImpressionError(
        loadResult: LoadResult,
        adLoadDurationInMillis: Long,
        showError: ShowError,
        adOpportunityReport: AdOpportunityReport?,
        showId: String?,
    ) {
        // The show error travels inside the metadata on both paths.
        val metadata = EventMetadata(
            adLoadDurationInMillis = adLoadDurationInMillis,
            error = showError,
        )
        launchTracking(AdEventType.ImpressionError) {
            payloadFactory.create(
                loadResult = loadResult,
                metadata = metadata,
                showId = showId,
                adOpportunityReport = adOpportunityReport,
            )
        }
        trackLoadEvent(AdEventType.ImpressionError, loadResult, metadata)
    }

    fun trackImpression(
        loadResult: LoadResult,
        adLoadDurationInMillis: Long,
        adOpportunityReport: AdOpportunityReport?,
        showId: String?,
    ) {
        val metadata = EventMetadata(adLoadDurationInMillis = adLoadDurationInMillis)
        launchTracking(AdEventType.Impression) {
            payloadFactory.create(
                loadResult = loadResult,
                metadata = metadata,
                showId = showId,
                adOpportunityReport = adOpportunityReport,
            )
        }
        trackLoadEvent(AdEventType.Impression, loadResult, metadata)
    }

    fun trackClick(loadResult: LoadResult, adLoadDurationInMillis: Long, showId: String?) {
        val metadata = EventMetadata(adLoadDurationInMillis = adLoadDurationInMillis)
        launchTracking(AdEventType.Click) {
            payloadFactory.create(
                loadResult = loadResult,
                metadata = metadata,
                showId = showId,
            )
        }
        trackLoadEvent(AdEventType.Click, loadResult, metadata)
    }

    /**
     * Chooses the type like onLoadResultReceived, but also passes adOpportunityReport to the
     * payload.
     */
    fun trackAdResult(loadResult: LoadResult, adOpportunityReport: AdOpportunityReport?) {
        val type = when {
            loadResult.isMatched() -> AdEventType.MatchedRequest
            else -> AdEventType.UnmatchedRequest
        }
        launchTracking(type) {
            payloadFactory.create(
                loadResult = loadResult,
                adOpportunityReport = adOpportunityReport,
            )
        }
        trackLoadEvent(type, loadResult, null)
    }

    fun trackEarnedReward(loadResult: LoadResult, adLoadDurationInMillis: Long, showId: String?) {
        val metadata = EventMetadata(adLoadDurationInMillis = adLoadDurationInMillis)
        launchTracking(AdEventType.EarnedReward) {
            payloadFactory.create(
                loadResult = loadResult,
                metadata = metadata,
                showId = showId,
            )
        }
        trackLoadEvent(AdEventType.EarnedReward, loadResult, metadata)
    }

    /**
     * Does not run the block here. It wraps the block with this tracker and the type in
     * LoadLaunchCoroutine and launches that on the scope.
     */
    fun launchTracking(type: AdEventType, block: suspend () -> Any?) {
        scope.launch(block = LoadLaunchCoroutine(block, this, type))
    }

    /**
     * Returns at once. The event is sent from a coroutine launched on the shared scope.
     */
    fun dispatchEvent(
        payload: EventPayload,
        type: ViewerEvent.Type,
        placementId: String?,
        lifecycleId: String?,
    ) {
        scope.launch(block = DispatchEventCoroutine(this, placementId, lifecycleId, type, payload))
    }
}
