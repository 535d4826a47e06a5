/*
 * A fun interface, so a Kotlin lambda converts to a TimerAction wherever one is expected.
 */
package com.weldedor.android.xmediator.core.internal

internal fun interface TimerAction {
    fun run()
}
