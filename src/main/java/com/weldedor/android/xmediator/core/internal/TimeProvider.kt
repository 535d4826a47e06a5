/*
 * Lets callers read milliseconds from any clock implementation, such as SystemTimeProvider.
 */
package com.weldedor.android.xmediator.core.internal

internal interface TimeProvider {
    fun millis(): Long
}
