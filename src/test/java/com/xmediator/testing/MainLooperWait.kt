/*
 * Polls done, idling the main looper between 5 ms sleeps so callbacks posted there run, and fails
 * the test once the deadline passes.
 */
package com.xmediator.testing

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (without moving its clock) until [done], failing after [timeoutMillis]: the
 * SDK's background work runs on real threads and posts its results to the main looper.
 */
fun waitFor(what: String = "the condition", timeoutMillis: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // Drains once more, also when done held from the start, so tasks already queued on the main
    // looper run before the caller goes on.
    shadowOf(Looper.getMainLooper()).idle()
}
