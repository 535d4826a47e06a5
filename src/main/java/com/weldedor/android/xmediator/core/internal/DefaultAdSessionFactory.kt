package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CoroutineScope

class DefaultAdSessionFactory(private val adTypeLogger: AdTypeLogger) : AdSessionFactory {
    /**
     * Each session gets its own dispatchers and its own scope on the main dispatcher. Cancelling
     * one session's scope leaves the others running.
     */
    override fun create(uuid: String, waterfallLoaded: AdRepository, adNotifier: AdNotifier): AdSession {
        val coroutineDispatchers = CoroutineDispatchers()
        return AdSession(
            coroutineDispatchers,
            CoroutineScope(coroutineDispatchers.main()),
            waterfallLoaded,
            adNotifier,
            uuid,
            adTypeLogger,
        )
    }
}
