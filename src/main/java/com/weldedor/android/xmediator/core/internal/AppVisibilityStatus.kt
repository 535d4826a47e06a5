/*
 * Two values for whether the app is visible to the user.
 */
package com.weldedor.android.xmediator.core.internal

internal enum class AppVisibilityStatus {
    Foreground,
    Background,
}
