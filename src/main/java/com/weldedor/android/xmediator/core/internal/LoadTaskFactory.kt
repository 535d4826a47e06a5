package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * Every repository created shares the single cache passed in here, and the consumer may be null.
 */
internal class LoadTaskFactory(private val cacheService: AdCacheService) : WaterfallLoadedFactory {
    override fun create(
        loadable: Loadable,
        loadResult: LoadResult,
        consumer: ConsumeListener?,
    ): AdRepository = AdRepositoryImpl(
        cacheService,
        loadResult,
        loadable,
        consumer,
    )
}
