/*
 * Returns the topmost frame whose class lies under one of two SDK package prefixes, or null.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Finds the SDK's own frames in a stack trace by their package.
 */
internal class StackTraceInspector {
    fun firstSdkFrame(stackTrace: Array<StackTraceElement>): StackTraceElement? =
        stackTrace.firstOrNull { frame -> SDK_PACKAGES.any { frame.className.startsWith(it) } }

    private companion object {
        /**
         * The trailing dots make only whole package names match.
         */
        val SDK_PACKAGES = listOf("com.drabenex.xmediator.", "com.weldedor.android.xmediator.")
    }
}
