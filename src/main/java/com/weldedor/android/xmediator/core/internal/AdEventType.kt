/*
 * Lists the seven event kinds. Each constant's name is used as written, so renaming a constant
 * changes the endpoint path.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The events sent to the notifier endpoint; the name is the last path segment.
 */
internal enum class AdEventType {
    MatchedRequest,
    UnmatchedRequest,
    Closed,
    ImpressionError,
    Impression,
    Click,
    EarnedReward,
}
