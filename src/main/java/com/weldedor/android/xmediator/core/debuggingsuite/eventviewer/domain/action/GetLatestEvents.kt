/*
 * Reverses the repository's save-order list for the viewer.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository

/**
 * Every saved event, newest first.
 */
internal class GetLatestEvents(private val repository: InMemoryEventViewerRepository) {
    /**
     * asReversed is a view over the fresh copy that getAll returns, so later saves do not appear
     * in it.
     */
    operator fun invoke(): List<ViewerEvent> = repository.getAll().asReversed()
}
