package com.weldedor.android.xmediator.core.internal

/**
 * Banner's retry timer switches on the ordinal: Foreground must stay first.
 */
internal enum class AppVisibilityStatus {
    Foreground,
    Background,
}
