/*
 * Creates one BannerImpressionHandler per call, passing in the given repository, notifier and uuid
 * along with the factory's shared type logger.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CoroutineScope

internal class DefaultAdSessionFactory(private val adTypeLogger: AdTypeLogger) : AdSessionFactory {
    override fun create(uuid: String, waterfallLoaded: AdRepository, adNotifier: AdNotifier): BannerImpressionHandler {
        // Each session gets its own dispatchers and a new scope on the main dispatcher, so
        // sessions never share a coroutine scope.
        val coroutineDispatchers = CoroutineDispatchers()
        return BannerImpressionHandler(
            coroutineDispatchers,
            CoroutineScope(coroutineDispatchers.main()),
            waterfallLoaded,
            adNotifier,
            uuid,
            adTypeLogger,
        )
    }
}
