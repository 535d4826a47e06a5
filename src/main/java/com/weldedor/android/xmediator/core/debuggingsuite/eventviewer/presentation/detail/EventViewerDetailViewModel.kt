/*
 * Detail screen model bound to one placementId at construction; each events() call filters a fresh
 * snapshot, so new events of that placement show up on the next call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails

/**
 * Lists the events of one placement in the order they happened.
 */
internal class EventViewerDetailViewModel(
    private val placementId: String,
    private val getPlacementDetails: GetPlacementDetails,
) {
    fun events(): List<ViewerEvent> = getPlacementDetails(placementId)
}
