/*
 * Presentation model for the event list; it keeps no state and passes every read to
 * GetLatestEvents.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents

/**
 * Lists the events saved so far, newest first; each call reads them again.
 */
class EventViewerViewModel internal constructor(private val getLatestEvents: GetLatestEvents) {
    /**
     * Earlier results do not update.
     */
    fun events(): List<ViewerEvent> = getLatestEvents()
}
