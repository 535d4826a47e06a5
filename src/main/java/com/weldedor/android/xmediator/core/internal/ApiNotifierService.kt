/*
 * Sends ad events to the notifier API. notify suspends only for the first post; later attempts run
 * inside runBlocking on the scheduler's thread, so the caller never waits for them.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.runBlocking

/**
 * Posts each event once; a failed post (error status or no connection) is scheduled again after
 * RETRY_DELAY_MILLIS on the scheduler's thread, up to MAX_ATTEMPTS posts in all.
 */
internal class ApiNotifierService(
    private val api: NotifierApi,
    private val taskScheduler: TaskScheduler,
) : NotifierService {

    override suspend fun notify(type: AdEventType, payload: AdPayload) {
        send(type, payload, 1)
    }

    private suspend fun send(type: AdEventType, payload: AdPayload, attempt: Int) {
        val sent = try {
            api.notify(type.name, payload).isSuccessful
        } catch (e: Exception) {
            false
        }
        if (sent) return
        XMediatorLogger.warning(Category.eventTracking) { "Sending ${type.name} event failed (attempt $attempt)" }
        // Example: attempts 1 and 2 fail and schedule attempts 2 and 3; a failed attempt 3 only
        // logs, so the event is then dropped.
        if (attempt < MAX_ATTEMPTS) {
            taskScheduler.schedule(RETRY_DELAY_MILLIS) { runBlocking { send(type, payload, attempt + 1) } }
        }
    }

    private companion object {
        const val MAX_ATTEMPTS = 3
        const val RETRY_DELAY_MILLIS = 5_000L
    }
}
