package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

/**
 * What the event viewer shows for one event, as labelled values in insertion order.
 */
data class EventPayload(val values: Map<String, String>)
