/*
 * Keeps loaded ads in a cache service and hands the best one back out when asked. The constructor
 * caches the initial adapter and result. fetchFromCache pulls candidates, throws away fullscreen
 * ads that are not ready, and copies the chosen one into adapter and loadResult. cacheAdapter puts
 * later results back into the cache.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * adapter starts as an EmptyLoadable even though internalLoadable is given; it only changes when
 * fetchFromCache finds a cached entry.
 */
internal class AdRepositoryImpl(
    private val cacheService: AdCacheService,
    internalLoadResult: LoadResult,
    internalLoadable: Loadable = EmptyLoadable(),
    private val consumer: ConsumeListener? = null,
    private val cacheEnabled: Boolean = true
) : AdRepository {

    override var adapter: Loadable = EmptyLoadable()
    override var loadResult: LoadResult = internalLoadResult

    /**
     * With caching off, the constructor's loadable is never stored, so fetchFromCache can only
     * find entries added some other way.
     */
    init {
        if (cacheEnabled) {
            val promise = AdPromiseFactory.create(AdPromiseInput(internalLoadable, internalLoadResult))
            XMediatorLogger.debug(Category.adPromiseCategory) { "AdPromise adding to cacheService $promise" }
            if (promise != null) {
                cacheService.addInstance(promise)
            }
        }
    }

    override fun fetchFromCache(): Loadable? {
        val popAdPromise = cacheService.getBestAd()
        val adPromise =
            if (XMediatorToggles.adRepositoryShowReadyInstanceDisabled) {
                popAdPromise
            } else {
                // Pops promises until one is kept or the cache returns null. Each rejected one is
                // destroyed and not put back, so if three stale interstitials come out before a
                // ready one, all three are destroyed.
                var current = popAdPromise
                while (current != null) {
                    val candidate = current
                    val type = candidate.state.loadResult.adType

                    val keep = when (type) {
                        // A fullscreen ad is kept only if its loadable is a Showable whose isReady
                        // is true; a loadable that is not a Showable counts as not ready.
                        AdType.INTERSTITIAL, AdType.REWARDED -> {
                            val showable = candidate.state.loadable as? Showable
                            if (showable?.isReady == true) {
                                true
                            } else {
                                XMediatorLogger.warning(Category.adPromiseCategory) {
                                    "AdPromise $current discarded, $type not ready"
                                }
                                false
                            }
                        }

                        // Banners are kept without a readiness check; any other ad type is
                        // rejected and destroyed.
                        AdType.BANNER -> true
                        else -> false
                    }

                    if (keep) {
                        break
                    } else {
                        candidate.state.loadable.destroy()
                        current = cacheService.getBestAd()
                    }
                }
                current
            }

        // If nothing was found, adapter and loadResult keep their earlier values, so the caller
        // may get back a previous adapter or the EmptyLoadable.
        adPromise?.state?.let {
            adapter = it.loadable
            loadResult = it.loadResult
        }

        // The consumer is told about a consume even when the cache gave nothing back.
        if (!XMediatorToggles.adRepositoryNotConsume) {
            consumer?.onConsumed()
        }

        XMediatorLogger.debug(Category.adPromiseCategory) { "AdPromise calling cacheService" }
        return adapter
    }

    override fun cacheAdapter(adapter: Loadable, loadResult: LoadResult) {
        // When caching is off, the adapter is neither stored nor destroyed here.
        if (!cacheEnabled) return
        AdPromiseFactory.create(AdPromiseInput(adapter, loadResult))?.let { adPromise ->
            XMediatorLogger.debug(Category.adPromiseCategory) { "AdPromise adding cacheService for update $adPromise" }
            cacheService.addInstance(adPromise)
        }
    }
}
