/*
 * Each create() builds a new InstanceResolver that shares this factory's loader factory, clock and
 * uuid and uses the caller's cache service.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Makes a fresh instance resolver for each waterfall run.
 */
internal class InstanceResolverFactory(
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val timeProvider: TimeProvider,
    private val uuid: String,
) {
    fun create(instanceCacheService: AdCacheService): InstanceResolver =
        InstanceResolver(timeProvider, uuid, adapterLoaderFactory, instanceCacheService)
}
