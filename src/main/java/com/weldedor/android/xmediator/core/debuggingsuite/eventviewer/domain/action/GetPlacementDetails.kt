/*
 * Narrows the saved events to one placement for the detail screen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository

/**
 * The saved events of one placement, in the order they happened.
 */
internal class GetPlacementDetails(private val repository: InMemoryEventViewerRepository) {
    /**
     * Events whose placementId is null never match, and an unknown id gives an empty list.
     */
    operator fun invoke(placementId: String): List<ViewerEvent> =
        repository.getAll().filter { it.placementId == placementId }
}
