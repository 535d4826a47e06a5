/*
 * Tracks one waterfall load: the instances still to try, the one now running, and the ordered
 * outcome events that become the DeferredWaterfall. nextResolution hands out the next instance,
 * from the ad cache first when instance caching is on and otherwise from pending. The caller then
 * records the running instance. onLoadSuccess, onLoadFailure, handleSoftTimeout and
 * finishCurrentInstance append outcomes to results. buildResult closes the run: with caching on,
 * it stores untried entries and ALREADY_LOADED failures in the cache, and it reports untried
 * entries as Pending.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdapterLoadResult.AdapterResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import okhttp3.internal.toImmutableList

internal class WaterfallInstanceTracker(
    waterfallResolveData: WaterfallRequest,
    private val instanceCacheService: AdCacheService
) {
    /**
     * Last handed-out resolution that carried source info; requeueLast pushes it back onto
     * pending.
     */
    private var lastSelected: ConfigurationWrapper? = null
    val placementId: String
    val waterfallId: String
    val placementKey: String
    /**
     * Keyed by configuration id; removeLoadJob drops entries by that same key.
     */
    val loadJobs = ConcurrentHashMap<String, Job>()
    /**
     * Instance now loading, or null. finishCurrentInstance clears it, and so does a success for
     * another instance that replaces an earlier Failed event.
     */
    private val currentInstance = AtomicReference<CurrentWaterfallInstance?>(null)
    /**
     * Instances not yet requested, in waterfall order. nextResolution takes from the head and
     * requeueLast pushes onto it.
     */
    val pending = ArrayDeque(waterfallResolveData.instances.fromDemandPlacementConfig())
    /**
     * Outcome events in the order recorded; buildResult returns an immutable copy of them.
     */
    val results = mutableListOf<AdEventSource>()
    private val waterfallConfig = waterfallResolveData
    /**
     * Overwritten on every success, so buildResult reports the most recent one, not the first.
     */
    var lastSuccess: AdapterResult? = null
    /**
     * Filled only by onLoadFailure; buildResult stores these in the cache alongside leftover
     * pending entries.
     */
    private val failures = mutableListOf<ConfigurationWrapper>()
    private val adType = waterfallResolveData.adType

    init {
        placementId = waterfallResolveData.placementId
        waterfallId = waterfallResolveData.waterfallId
        placementKey = waterfallResolveData.placementKey
    }

    /**
     * Every failure's event goes to results. Only ALREADY_LOADED request failures, with the toggle
     * on, are also kept in failures.
     */
    fun onLoadFailure(failure: AdapterLoadResult.Failure) {
        val error = failure.error
        // Instances the network reports as already loaded are kept for the cache
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled &&
            error is AdapterLoadError.RequestFailed &&
            error.errorName == "ALREADY_LOADED"
        ) {
            val resolution = failure.resolution
            failures.add(
                if (resolution.source == null) {
                    resolution.copy(
                        source = InstanceSourceInfo(waterfallId, placementId, placementKey, InstanceSource.ALREADY_LOADED)
                    )
                } else {
                    resolution
                }
            )
        }
        results.add(failure.event)
    }

    /**
     * With caching on, the cache is asked first, using the head of pending as reference, or
     * CacheableValue(Float.MIN_VALUE, Int.MAX_VALUE) when pending is empty. A cached hit leaves
     * pending untouched.
     */
    fun nextResolution(): ConfigurationWrapper? {
        val nextToEvaluate = pending.firstOrNull()
        val nextToBeRequested = if (XMediatorToggles.isInstanceCachingEnabled) {
            instanceCacheService.offerConfiguration(
                nextToEvaluate?.fromResolutionInfo() ?: CacheableValue(Float.MIN_VALUE, Int.MAX_VALUE)
            )?.resolutionInfo.also {
                XMediatorLogger.debug(Category.instanceCaching, NextInstanceLogMessage(it, nextToEvaluate))
            }
        } else {
            null
        }
        // A null from the cache, or caching off, falls through to removing the head of pending; an
        // empty pending then yields null. Only a result with source info updates lastSelected.
        return (nextToBeRequested ?: pending.removeFirstOrNull()).also { value ->
            value?.takeIf { it.source != null }?.let { lastSelected = it }
        }
    }

    fun removeLoadJob(resolutionInfo: ConfigurationWrapper) {
        loadJobs.remove(resolutionInfo.configuration.id)
    }

    fun currentWaterfallInstance(): CurrentWaterfallInstance? = currentInstance.get()

    fun setCurrentWaterfallInstance(currentWaterfallInstance: CurrentWaterfallInstance) {
        currentInstance.set(currentWaterfallInstance)
    }

    /**
     * Records the running instance as Pending and clears it. If nothing is running, results are
     * unchanged.
     */
    fun finishCurrentInstance() {
        currentInstance.get()?.let { wrapper ->
            results.add(AdEventSource.Pending(wrapper.waterfallInstanceResolutionInfo.toResolutionInfo()))
        }
        currentInstance.set(null)
    }

    /**
     * With caching on, leftover pending entries plus kept failures are stored. A missing source
     * comes from the bidding type: client, server, otherwise waterfall result.
     */
    fun buildResult(): DeferredWaterfall {
        if (XMediatorToggles.isInstanceCachingEnabled) {
            val waterfallResults = pending.map {
                // Untagged entries get their source from the mode: CLIENT_BIDDING and
                // SERVER_BIDDING keep their own names, and any other mode becomes
                // WATERFALL_RESULT.
                val source = when (it.configuration.mode) {
                    AdMode.CLIENT_BIDDING -> InstanceSource.CLIENT_BIDDING
                    AdMode.SERVER_BIDDING -> InstanceSource.SERVER_BIDDING
                    else -> InstanceSource.WATERFALL_RESULT
                }
                if (it.source == null) {
                    it.copy(source = InstanceSourceInfo(waterfallId, placementId, placementKey, source))
                } else {
                    it
                }
            }
            // Tagged leftovers and kept failures are converted to cache values and stored in one
            // call.
            instanceCacheService.addConfigurations(
                ArrayList(waterfallResults.plus(failures).map { v -> v.asInstanceValue() })
            )
        }

        // Runs whether or not caching is on, and uses the untagged pending entries, not the tagged
        // copies.
        results += pending.map { AdEventSource.Pending(it.toResolutionInfo()) }
        // All three last-success parts are null when nothing loaded.
        return DeferredWaterfall(
            results.toImmutableList(),
            lastSuccess?.loadEvent,
            lastSuccess?.resolution,
            lastSuccess
        )
    }

    /**
     * With no source-carrying selection made, this does nothing.
     */
    fun requeueLast() {
        lastSelected?.let {
            pending.addFirst(it)
        }
    }

    fun onLoadSuccess(result: AdapterResult, timestamp: Long) {
        // With isAdRepository on, a resolution without source is tagged WATERFALL_RESULT; with it
        // off, the result is used unchanged.
        val loadedResult = result.copy(
                // add source info when missing
                resolution = result.resolution.let { wf ->
                    wf.takeIf { it.source != null } ?: wf.copy(
                        source = InstanceSourceInfo(waterfallId, placementId, placementKey, InstanceSource.WATERFALL_RESULT)
                    )
                }
            )
                .takeIf { XMediatorToggles.isAdRepository }
                ?: result

        lastSuccess = loadedResult

        val current = currentInstance.get()
        // A success for the running instance, matched by configuration id, is simply appended.
        if (current != null &&
            current.waterfallInstanceResolutionInfo.configuration.id == loadedResult.resolution.configuration.id
        ) {
            results += loadedResult.loadEvent
        } else {
            var added = false
            var index = 0
            //Check if instance is previously loaded but not yet displayed
            while (index < results.size) {
                val event = results[index]
                // The first Failed event whose instance matches under isInstanceAlreadyLoaded is
                // replaced in place. The new event keeps the failed event's latency and adds a
                // load score from the new load info.
                if (isInstanceAlreadyLoaded(loadedResult.resolution, event.instance, placementKey) &&
                    event is AdEventSource.Failed
                ) {
                    // replace the failed result with the loaded one
                    val resolutionInfo = loadedResult.resolution.toResolutionInfo()
                    results[index] = AdEventSource.AdEvent(
                        resolutionInfo,
                        event.latency,
                        loadedResult.loadInfo,
                        loadScore(resolutionInfo, loadedResult.loadInfo),
                        0
                    )

                    // An instance still running is closed as Failed with
                    // Skipped("previous_instance_loaded"). Its duration is timestamp minus start
                    // time: started at 1000 and succeeding at 1450 gives 450 ms.
                    val previousInstance = currentInstance.get()
                    //Check if current instance is active
                    if (previousInstance != null) {
                        this.results.add(
                            AdEventSource.Failed(
                                previousInstance.waterfallInstanceResolutionInfo.toResolutionInfo(),
                                (timestamp - previousInstance.startTime).toDuration(DurationUnit.MILLISECONDS),
                                InstanceError.Skipped("previous_instance_loaded")
                            )
                        )

                        // Clearing it stops finishCurrentInstance from also reporting it as
                        // Pending.
                        this.currentInstance.set(null)
                    }

                    added = true
                    break
                }
                index++
            }

            // With no matching Failed event, the success is appended as a new event.
            if (!added) {
                XMediatorLogger.debug(Category.instanceCaching, LoadSuccessLogMessage)
                results += loadedResult.loadEvent
            }
        }
    }

    /**
     * Returns true only when the cache accepts the timed-out result. It returns false when the IST
     * toggle is off or the result matches the running instance.
     */
    fun handleSoftTimeout(result: AdapterResult): Boolean {
        val resolutionInfo = result.resolution

        var addedToCache = false

            if (XMediatorToggles.isAdRepositoryIst) {
                // Tagged INSTANCE_SOFT_TIMEOUT when it has no source; the tagged copy is used only
                // with isAdRepository on.
                val timedOutResult = result.copy(resolution = if (result.resolution.source == null) {
                    result.resolution.copy(
                        source = InstanceSourceInfo(waterfallId, placementId, placementKey, InstanceSource.INSTANCE_SOFT_TIMEOUT)
                    )
                } else {
                    result.resolution
                })
                    .takeIf { XMediatorToggles.isAdRepository }
                    ?: result

                val currentInstance = currentInstance.get()
                // Nothing is cached when the running instance is the same ad, either under
                // isInstanceAlreadyLoaded or by equal configuration id.
                if (currentInstance != null && isInstanceAlreadyLoaded(
                        currentInstance.waterfallInstanceResolutionInfo,
                        resolutionInfo.configuration,
                        placementKey,
                    )
                ) {
                } else if (currentInstance?.waterfallInstanceResolutionInfo?.configuration?.id == resolutionInfo.configuration.id) {
                } else {
                    // The promise carries this waterfall's id, request and ad type and the single
                    // load event; the cache's boolean answer becomes the return value.
                    addedToCache = instanceCacheService.addInstance(timedOutResult.asAdPromise(
                        waterfallId,
                        waterfallConfig,
                        listOf(timedOutResult.loadEvent),
                        adType,
                    )).also {
                        XMediatorLogger.debug(Category.adCaching, if (it) SoftTimeoutLogMessage else IstCachingLogMessage)
                    }
                }
            }

        return addedToCache
    }
}
