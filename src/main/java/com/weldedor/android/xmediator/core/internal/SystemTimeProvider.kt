/*
 * elapsedRealtime keeps counting in deep sleep and never goes back, so the difference of two reads
 * is a duration.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock

/**
 * Monotonic time since boot, so latencies are not skewed by wall-clock changes.
 */
internal class SystemTimeProvider : TimeProvider {
    override fun millis(): Long = SystemClock.elapsedRealtime()
}
