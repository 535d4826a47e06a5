/*
 * The contract for one format's cache. Ads are added as AdPromise and read back by getBestAd.
 * Instance configurations are added in bulk and offered back by their value.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Loaded ads (promises) and cacheable instance configurations shared by the loads of one ad format.
 */
internal interface AdCacheService {
    fun addInstance(cacheableAd: AdPromise): Boolean

    fun addConfigurations(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean

    fun offerConfiguration(instanceValue: CacheableValue): CacheableConfiguration?

    fun getBestAd(): AdPromise?
}
