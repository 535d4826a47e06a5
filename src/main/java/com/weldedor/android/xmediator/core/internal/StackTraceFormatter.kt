/*
 * Joins the frames with newlines; an empty stack gives an empty string.
 */
package com.weldedor.android.xmediator.core.internal

internal object StackTraceFormatter {
    /**
     * One frame per line, as a JVM prints them: "\tat com.example.Foo.bar(Foo.kt:12)".
     */
    fun format(stackTrace: Array<StackTraceElement>): String =
        stackTrace.joinToString("\n") { "\tat $it" }
}
