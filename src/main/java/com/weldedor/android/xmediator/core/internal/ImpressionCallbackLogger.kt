/*
 * Supplies a fixed log message saying the impression callback is being triggered.
 */
package com.weldedor.android.xmediator.core.internal

internal object ImpressionCallbackLogger : () -> String {
    override fun invoke(): String = "Triggering impression callback()"
}
