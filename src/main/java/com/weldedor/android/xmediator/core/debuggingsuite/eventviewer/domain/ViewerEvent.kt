/*
 * Immutable record written by SaveViewerEvent and read back by GetLatestEvents and
 * GetPlacementDetails; type tells which ad lifecycle step the payload describes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

/**
 * One event recorded for the event viewer; placementId is the ad object's id and timestamp the
 * wall-clock time it was saved, in milliseconds.
 */
data class ViewerEvent(
    val placementId: String?,
    val lifecycleId: String?,
    val type: Type,
    val payload: EventPayload,
    val timestamp: Long,
) {
    enum class Type {
        Created,
        Destroyed,
        Loading,
        FailedRequest,
        AdReceivedFromBuffer,
        StartedBuffering,
        MatchedRequest,
        UnmatchedRequest,
        Closed,
        ImpressionError,
        Impression,
        Click,
        EarnedReward,
    }
}
