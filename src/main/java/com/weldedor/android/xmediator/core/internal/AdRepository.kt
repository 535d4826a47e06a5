/*
 * Holds the adapter and load result that notifiers and buffers read. Both are mutable, so readers
 * see whatever was assigned last.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A loaded ad and its load result. With caching on, the ad is handed out by fetchFromCache.
 */
internal interface AdRepository {
    var adapter: Loadable
    var loadResult: LoadResult

    fun fetchFromCache(): Loadable?

    fun cacheAdapter(adapter: Loadable, loadResult: LoadResult)
}
