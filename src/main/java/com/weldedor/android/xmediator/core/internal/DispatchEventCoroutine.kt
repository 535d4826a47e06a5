/*
 * Captures one viewer event's placement, lifecycle, type and payload and, when run as a suspend
 * function of a CoroutineScope such as a launch body, passes them unchanged to the tracker's
 * saveViewerEvent.
 */
package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Saves one viewer event for the event viewer.
 */
internal class DispatchEventCoroutine(
    private val tracker: EventTracker,
    private val placementId: String?,
    private val lifecycleId: String?,
    private val type: ViewerEvent.Type,
    private val payload: EventPayload,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        tracker.saveViewerEvent(placementId, lifecycleId, type, payload)
    }
}
