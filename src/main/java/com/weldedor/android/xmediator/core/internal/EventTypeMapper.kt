/*
 * Maps each AdEventType one to one to the viewer type of the same name. The when has no else
 * branch, so adding an AdEventType stops compilation until a mapping is added here.
 */
package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent

internal object EventTypeMapper {
    fun toViewerType(type: AdEventType): ViewerEvent.Type =
        when (type) {
            AdEventType.MatchedRequest -> ViewerEvent.Type.MatchedRequest
            AdEventType.UnmatchedRequest -> ViewerEvent.Type.UnmatchedRequest
            AdEventType.Closed -> ViewerEvent.Type.Closed
            AdEventType.ImpressionError -> ViewerEvent.Type.ImpressionError
            AdEventType.Impression -> ViewerEvent.Type.Impression
            AdEventType.Click -> ViewerEvent.Type.Click
            AdEventType.EarnedReward -> ViewerEvent.Type.EarnedReward
        }
}
