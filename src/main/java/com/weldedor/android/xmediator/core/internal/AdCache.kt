/*
 * Keeps two bounded caches, one of loaded ad promises and one of waterfall configurations, and
 * trims each back to cacheSize after every addition unless the unlimited-caching toggle is on.
 * Instances evicted from the instance cache have their loadable destroyed, while evicted
 * configurations are only counted in the log. offerConfiguration hands out the configuration that
 * peek returns only when it is worth at least as much as the caller's value. getBestAd removes an
 * instance, while findInstance only looks at one. Every message is written under the adCache
 * category and prefixed with the instance cache's name.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdCache(
    private val instanceCache: ValueCache<AdPromise>,
    private val configurationCache: ValueCache<CacheableConfiguration>,
    private val cacheSize: Int
) : AdCacheService {

    /**
     * The returned flag comes from the add alone, so it can be true even when the overflow trim
     * right after evicts entries.
     */
    override fun addInstance(cacheableAd: AdPromise): Boolean {
        logInfo(" adding $cacheableAd")
        val added = instanceCache.add(cacheableAd)

        if (!XMediatorToggles.isInstanceCachingNotLimitEnabled) {
            val instances = instanceCache.removeOverflow(cacheSize)
            logInfo("removing " + instances.size + " size " + instanceCache.size)
            // Only instance eviction releases resources this way; configuration overflow in
            // addConfigurations is simply dropped after logging.
            instances.forEach { it.state.loadable.destroy() }
        }

        return added
    }

    /**
     * Keeps only server-bidding and already-loaded entries, logs each one as name/fromBid, adds
     * them all and then trims. If nothing qualifies, addAll still runs with an empty list and its
     * result is returned.
     */
    override fun addConfigurations(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        val cacheableConfigurations: MutableList<CacheableConfiguration> =
            ArrayList<CacheableConfiguration>()

        for (configuration in waterfallConfigurations) {
            val source = configuration.resolutionInfo.source?.source
            // Only server-bidding and already-loaded configurations are cached; a null
            // source drops the entry.
            val valid = source == InstanceSource.SERVER_BIDDING ||
                source == InstanceSource.ALREADY_LOADED

            if (valid) {
                cacheableConfigurations.add(configuration)
            }
        }

        logInfo(
            "adding " + cacheableConfigurations.size +
                " instances " +
                cacheableConfigurations.joinToString(separator = " | ") {
                    it.resolutionInfo.configuration.name + '/' +
                        it.resolutionInfo.configuration.fromBid()
                }
        )

        // The result reports on the filtered list, not on the input list that was passed in.
        val added = configurationCache.addAll(cacheableConfigurations)
        if (!XMediatorToggles.isInstanceCachingNotLimitEnabled) {
            val overflow = configurationCache.removeOverflow(cacheSize)
            logInfo("removing " + overflow.size + "  size " + configurationCache.size)
        }

        return added
    }

    // Hands out the cached configuration only when it is worth at least as much as instanceValue.
    override fun offerConfiguration(instanceValue: CacheableValue): CacheableConfiguration? {
        // Locking on this makes the peek, compare and take one step for concurrent
        // offerConfiguration callers, though no other method here takes the same lock.
        synchronized(this) {
            var configuration = configurationCache.peek()
            if (configuration != null) {
                val nextBest = configuration.resolutionInfo.fromResolutionInfo()
                // A tie goes to the cache: if instanceValue equals nextBest, the configuration is
                // taken, and only a strictly greater instanceValue leaves it in place.
                if (instanceValue > nextBest) {
                    logPeekNotBetter(configuration, instanceValue)
                    return null
                }
                // The entry is removed only after it passes the comparison, so a rejected offer
                // leaves the cache unchanged.
                configuration = configurationCache.take()
                logPeekValue(configuration, instanceValue)
                return configuration
            }
            // This path runs only when peek finds nothing and logs it as "Cache is empty".
            logPeekNotBetter(null, instanceValue)
        }
        return null
    }

    /**
     * This removes the instance it returns, and the log shows the size after removal.
     */
    override fun getBestAd(): AdPromise? {
        val adPromise = instanceCache.take()
        logInfo("getBestAd $adPromise newSize ${instanceCache.size}")
        return adPromise
    }

    /**
     * This leaves the cache untouched and logs only when an instance is found.
     */
    fun findInstance(): AdPromise? =
        instanceCache.peek()?.also {
            logInfo("find $it")
        }

    private fun logPeekValue(
        configuration: CacheableConfiguration?,
        instanceValue: CacheableValue
    ) {
        logInfo(
            "peekValue " + configuration?.resolutionInfo?.configuration?.name +
                '/' +
                configuration?.resolutionInfo?.configuration?.let {
                    it.fromBid()
                } +
                ' ' +
                (if (configuration == null) "no found" else "found") +
                " better than " +
                instanceValue
        )
    }

    private fun logPeekNotBetter(
        configuration: CacheableConfiguration?,
        instanceValue: CacheableValue
    ) {
        val prefix = if (configuration == null) {
            "Cache is empty,"
        } else {
            "peekValue " +
                configuration.resolutionInfo.configuration.name +
                '/' +
                configuration.resolutionInfo.configuration.fromBid()
        }
        logInfo(prefix + " not better than " + instanceValue)
    }

    private fun logInfo(message: String) {
        // The message is passed as a lambda, so it is built only when the logger evaluates it.
        XMediatorLogger.info(Category.adCache) { instanceCache.name + " -> " + message + ' ' }
    }
}
