/*
 * Append-only event store for the viewer actions; nothing here removes or caps events.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the events of this process in the order they were saved; trackers save from background
 * threads.
 */
internal class InMemoryEventViewerRepository {
    private val events = CopyOnWriteArrayList<ViewerEvent>()

    fun save(event: ViewerEvent) {
        events.add(event)
    }

    /**
     * Returns a copy, so callers can keep or iterate it while saves go on.
     */
    fun getAll(): List<ViewerEvent> = events.toList()
}
