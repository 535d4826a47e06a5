/*
 * Wraps a PausableTimer for banner load retries, logging each schedule and each firing with the
 * banner's uuid and name. stop, pause and resume pass straight through to the timer.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.CoroutineContext

/**
 * Schedules one retry at a time; a new schedule replaces the pending one.
 */
internal class RetryTimer(context: CoroutineContext, private val name: String, private val uuid: String) {
    private val timer = PausableTimer(context)

    fun schedule(delaySeconds: Int, action: () -> Unit) {
        XMediatorLogger.debug(Category.Banner) { "($uuid) $name scheduled in $delaySeconds s" }
        // The Int seconds times a Long give Long milliseconds, e.g. 60 becomes 60000, so large
        // delays do not overflow Int.
        timer.start(delaySeconds * 1000L) {
            XMediatorLogger.debug(Category.Banner) { "($uuid) $name fired" }
            action()
        }
    }

    fun stop() = timer.stop()

    fun pause() = timer.pause()

    fun resume() = timer.resume()
}
