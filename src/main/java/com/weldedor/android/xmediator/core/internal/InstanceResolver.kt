/*
 * Runs one waterfall request to its end. load() calls prepare() to filter the instances and build
 * the tracker, then suspends while loadNext() starts the first instance as a lazy job whose loader
 * reports back through the WaterfallCallback methods. Each callback takes the lock, drops late or
 * irrelevant reports, and then either launches the next instance or sets finished and calls
 * finish(). finish() cancels the jobs still registered, builds the tracker's result and resumes
 * load(). complete() lets a caller end the run early with whatever has been collected.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Loads the waterfall instances one at a time, in order.
 * A successful load finishes the waterfall and cancels the pending load jobs; a failed load moves on to the
 * next instance until none are left, then finishes with the collected result.
 */
internal class InstanceResolver(
    private val timeProvider: TimeProvider,
    val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val instanceCacheService: AdCacheService,
) : WaterfallCallback {

    private var result: DeferredWaterfall? = null
    private lateinit var continuation: SafeContinuation<DeferredWaterfall>
    /**
     * Built by load() from the caller's context; every instance load, and each coroutine launched
     * from a callback, runs in it.
     */
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Replaced by each prepare(); it holds the current instance and the load jobs keyed by
     * configuration id, and builds the final result.
     */
    private lateinit var waterfallResolverHelper: WaterfallInstanceTracker
    /**
     * Set only under the lock and before finish(), so the continuation is resumed at most once and
     * later adapter callbacks are dropped.
     */
    private var finished = false
    /**
     * Guards finished, the tracker's state and its job map, since adapter callbacks and loadNext()
     * can run concurrently.
     */
    private val lock = Any()
    /**
     * Empty until prepare() copies it from the response; callbacks whose resolution is not
     * relevant to it are dropped.
     */
    private var lifecycleId: String = ""

    /**
     * Reports an instance that is over: its adapter could not be built, it hit a hard timeout, or
     * it returned an error. Unlike in onLoadFailed, the failure is logged here and its job is
     * removed.
     */
    override fun onInstanceFailed(failure: AdapterLoadResult.Failure) {
        XMediatorLogger.debug(Category.logCategory()) {
            "(lid:($lifecycleId) ($uuid) " +
                "${failure.resolution.configuration.name} instance failed after " +
                "${failure.loadTime} ms: " +
                "${failure.error}"
        }
        synchronized(lock) {
            // Ignores callbacks that arrive after the waterfall finished, or that are not relevant
            // to the current instance for this lifecycle.
            if (finished) return
            if (!failure.resolution.isRelevant(
                    waterfallResolverHelper.currentWaterfallInstance()?.waterfallInstanceResolutionInfo,
                    lifecycleId
                )
            ) return

            // The tracker records the failure before the next instance is chosen. The next load is
            // launched rather than called because loadNext() suspends, and suspension is not
            // allowed inside synchronized.
            waterfallResolverHelper.onLoadFailure(failure)
            // Removing the failed job from the map means finish() will not try to cancel it.
            waterfallResolverHelper.removeLoadJob(failure.resolution)

            // No next instance means the waterfall is exhausted and finishes with the collected
            // result.
            when (val nextInstance = waterfallResolverHelper.nextResolution()) {
                null -> {
                    finished = true
                    finish()
                }

                else -> coroutineScope.launch { loadNext(nextInstance) }
            }
        }
    }

    /**
     * A fill ends the whole waterfall. Unless the tracker handles it as a soft timeout, the first
     * success under the lock wins and later ones return early.
     */
    override fun onLoadSuccess(success: AdapterLoadResult.AdapterResult) {
        // A success the tracker handles as a soft timeout does not finish the waterfall here; this
        // check runs outside the lock.
        if (waterfallResolverHelper.handleSoftTimeout(success)) return
        XMediatorLogger.info(Category.logCategory()) {
            "(lid:($lifecycleId) ($uuid) ${success.resolution.configuration.name} instance loaded"
        }
        synchronized(lock) {
            if (finished) return
            // Set before finish() so racing success or failure callbacks return early.
            finished = true
            waterfallResolverHelper.onLoadSuccess(success, timeProvider.millis())
            // Removed before finish() because this job is still running the load that just filled.
            // Cancelling it would run loader.cancel() through its completion handler and destroy
            // the adapter that produced the fill.
            waterfallResolverHelper.removeLoadJob(success.resolution)
            finish()
        }
    }

    /**
     * Reached on a soft timeout: the instance counts as failed, yet its load keeps running. Its
     * job therefore stays registered, so finish() can still cancel it and its later fill or
     * failure can still arrive.
     */
    override fun onLoadFailed(failure: AdapterLoadResult.Failure) {
        synchronized(lock) {
            if (finished) return
            if (!failure.resolution.isRelevant(
                    waterfallResolverHelper.currentWaterfallInstance()?.waterfallInstanceResolutionInfo,
                    lifecycleId
                )
            ) return
            // The next instance starts while the timed-out load is still in flight, so two loads
            // can run at once.
            waterfallResolverHelper.onLoadFailure(failure)
            when (val nextInstance = waterfallResolverHelper.nextResolution()) {
                null -> {
                    finished = true
                    finish()
                }

                else -> coroutineScope.launch { loadNext(nextInstance) }
            }
        }
    }

    /**
     * Ends the run on demand; the built result is returned here and also resumes load()'s
     * continuation.
     */
    fun complete(): DeferredWaterfall {
        // If load() has not created a tracker yet, or the waterfall already finished, an empty
        // result is returned and the continuation is left alone.
        if (!(::waterfallResolverHelper.isInitialized)) return DeferredWaterfall(emptyList())
        return synchronized(lock) {
            // Because synchronized is inline, this return leaves complete() itself and releases
            // the lock.
            if (finished) return DeferredWaterfall(emptyList())
            finished = true
            waterfallResolverHelper.finishCurrentInstance()
            finish()
        }
    }

    /**
     * Callers set finished first, and load() must already have set the continuation. Every pending
     * load job is cancelled before the continuation is resumed.
     */
    fun finish(): DeferredWaterfall {
        // Cancelling each job runs the completion handler set in loadNext(), which cancels that
        // instance's adapter loader; jobs removed earlier are not touched.
        waterfallResolverHelper.loadJobs.forEach { (_, job) ->
            job.cancel()
        }
        waterfallResolverHelper.loadJobs.clear()
        val result = waterfallResolverHelper.buildResult()
        continuation.resume(result)
        return result
    }

    // Whether the loaded instance ranks at least as high as the current one; the legacy mode only compares ids.
    private fun compareWithCurrent(
        current: CurrentWaterfallInstance,
        success: AdapterLoadResult.AdapterResult
    ): Boolean {
        // The toggle is negated: with legacy comparison off, results are ranked; with it on, only
        // the ids must match.
        return when (!XMediatorToggles.ffiLegacyComparisonEnabled) {
            true -> {
                success.fromAdapterResult().compareTo(
                    current.waterfallInstanceResolutionInfo.fromResolutionInfo()
                ) >= 0
            }

            false -> {
                current.waterfallInstanceResolutionInfo.configuration.id ==
                    success.resolution.configuration.id
            }
        }
    }

    /**
     * Runs one instance to completion: the calling coroutine stays suspended in join() until the
     * adapter load returns or the job is cancelled.
     */
    private suspend fun loadNext(wrapper: ConfigurationWrapper) {
        // The instance being loaded; callbacks of earlier instances are no longer relevant.
        waterfallResolverHelper.setCurrentWaterfallInstance(CurrentWaterfallInstance(wrapper, timeProvider.millis()))
        val loader = adapterLoaderFactory.create()
        // The resolver itself is passed as the callback, so the loader's reports arrive in
        // onLoadSuccess, onInstanceFailed or onLoadFailed.
        val job = coroutineScope.launch(start = CoroutineStart.LAZY) {
            loader.loadInstance(wrapper, this@InstanceResolver)
        }
        // Only a cancelled or failed job cancels the adapter loader; a normal completion leaves it
        // as is.
        job.invokeOnCompletion { cause ->
            if (cause != null) loader.cancel()
        }
        // Keyed by configuration id so finish() can cancel the job; a repeated id replaces the
        // earlier job. Stored under the lock before join() starts it, so no callback comes first;
        // after finish() it is cancelled unstarted.
        synchronized(lock) { if (finished) job.cancel() else waterfallResolverHelper.loadJobs[wrapper.configuration.id] = job }
        // join() starts the lazy job and returns once it completes, whether it ends normally or is
        // cancelled.
        job.join()
    }

    suspend fun load(request: WaterfallRequest): DeferredWaterfall {
        // Runs first so that the tracker and lifecycleId exist before any load or callback reads
        // them.
        prepare(request)
        // Uses the caller's context, so launched loads are children of the caller's Job and are
        // cancelled along with it.
        coroutineScope = CoroutineScope(coroutineContext)
        // The block receives the continuation that finish() later resumes with the built result.
        return wrapCallback(coroutineContext) {
            // Stored before any load starts, so callbacks can always resume it.
            continuation = it
            // An empty waterfall finishes at once.
            when (val nextInstance = waterfallResolverHelper.nextResolution()) {
                null -> {
                    finished = true
                    finish()
                }

                else -> coroutineScope.launch { loadNext(nextInstance) }
            }
        }
    }

    suspend fun filterByNetwork(instances: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        // The selected network is read only during live testing. Null or blank keeps every
        // instance; otherwise selection "A" keeps only instances named "A".
        val selectedNetwork = when (XMediatorToggles.liveTestingEnabled) {
            true -> XMediatorLocator.selectedNetworkUseCase.execute()
            false -> null
        }
        return when {
            selectedNetwork.isNullOrBlank() -> instances
            else -> instances.filter { it.name == selectedNetwork }
        }
    }

    suspend fun prepare(request: WaterfallRequest) {
        val response = request.response
        val instances = request.instances
        val requestResult = request.result
        val filteredInstances = filterByNetwork(instances)
        // Only the instance list changes; the copy keeps the request's response and result.
        val filteredRequest = request.copy(instances = filteredInstances)
        // A new tracker on every call, so calling prepare() again discards the previous run's
        // instances and job map.
        waterfallResolverHelper = WaterfallInstanceTracker(filteredRequest, instanceCacheService)
        lifecycleId = response.lifecycleId
        result = requestResult
    }
}
