package com.weldedor.android.xmediator.core.internal

/**
 * Makes a fresh instance resolver for each waterfall run.
 */
internal class InstanceResolverFactory2(
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val timeProvider: TimeProvider,
    private val uuid: String,
) {
    fun create(instanceCacheService: AdCacheService): WaterfallLoader =
        WaterfallLoader(timeProvider, uuid, adapterLoaderFactory, instanceCacheService)
}
