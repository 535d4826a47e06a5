/*
 * Supplies epoch milliseconds from the system clock to anything that takes a TimeProvider.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Wall-clock time, comparable across processes and restarts.
 */
internal class ClockTimeProvider : TimeProvider {
    override fun millis(): Long = System.currentTimeMillis()
}
