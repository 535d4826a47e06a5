/*
 * Maps a format key to its cache through a process-wide map and creates each cache on its first
 * request.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Every ad format (ad type, and size for banners) has one cache, shared by all its loads when the
 * ad repository toggle is on.
 */
internal class AdFormatResolver {
    companion object {
        private val caches = HashMap<String, AdCacheService>()

        fun resolve(adType: AdType, size: Banner.Size?): AdCacheService {
            // Example: a 320x50 banner gets the key made of its type value followed by -320x50,
            // while a format with no size uses its type value alone.
            val format = size?.let { "${adType.value}-${it.width}x${it.height}" } ?: adType.value
            // Synchronized, so two first requests for the same format cannot create two caches.
            return synchronized(caches) { caches.getOrPut(format) { newCache(format) } }
        }

        /** A cache of its own, for one loader's ads when the shared ad repository is off. */
        fun newCache(format: String): AdCacheService = AdCache(
            ValueCache("$format-ads"),
            ValueCache("$format-configurations"),
            if (XMediatorToggles.isAdRepositorySmallCache) SMALL_CACHE_SIZE else CACHE_SIZE,
        )

        private const val CACHE_SIZE = 3
        private const val SMALL_CACHE_SIZE = 1
    }
}
