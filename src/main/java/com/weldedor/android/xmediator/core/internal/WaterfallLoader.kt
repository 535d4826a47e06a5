/*
 * Loads an ad for one placement. It fetches a waterfall response, loads instances through an
 * instance resolver, and returns an AdRepository or an AdError. When fast first impression is on
 * and fast ad units exist, the fast result is returned at once and the main waterfall loads in a
 * background job. Otherwise the main waterfall loads first, and an optional next (postbid) phase
 * runs either inline or in the background. Background jobs swap a better adapter into
 * currentResult through cacheAdapter, and onConsumed cancels a job that is still running and
 * publishes the partial result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WaterfallLoader(
    private val placementId: String,
    private val waterfallRequestFactory: PlacementRequestFactory,
    private val repository: WaterfallService,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val loadResultNotifier: AdLoadListener,
    private val confidenceTimeoutEnabled: Boolean,
    private val adType: AdType,
    private val notifierEcpmService: NotifiedEcpmService,
    private val toggles: XMediatorToggles = XMediatorToggles,
    private val instanceResolverFactory: InstanceResolverFactory,
    private val instanceCacheService: AdCacheService,
    private val waterfallLoadedFactory: WaterfallLoadedFactory,
) : WaterfallRequestHandler, ConsumeListener {
    /**
     * SupervisorJob stops one failed background job from cancelling the scope, so later loads can
     * still launch postbid or main-waterfall work on the background dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.background())
    /**
     * Repository last returned to the caller while a background job was launched; both background
     * jobs and onConsumed read it.
     */
    private var currentResult: AdRepository? = null
    /**
     * Most recent background job; onConsumed acts only while this job is still active.
     */
    private var fetchJob: Job? = null
    /**
     * Kept from the latest loadPlacement call and read by both the placement request and the
     * next-phase request.
     */
    private var customProperties = CustomProperties()
    private var instanceResolver: InstanceResolver = instanceResolverFactory.create(instanceCacheService)

    /**
     * Stores the custom properties, marks the load as started, fetches the waterfall response,
     * then loads it on the loading dispatcher. A failed request is tracked and returned as its
     * RequestFailed error.
     */
    override suspend fun loadPlacement(
        placementId: String?,
        loadOptions: LoadOptions,
        customProperties: CustomProperties,
    ): Either<AdError, AdRepository> {
        this.customProperties = customProperties
        statsRepository.onLoadStarted(this.placementId)
        val request = buildRequest(
            placementId,
            loadOptions,
            statsRepository.statsFor(this.placementId),
        )
        return when (request) {
            is Either.Success -> withContext(dispatchers.loading()) {
                logRequest(request.value, request.value.adUnits)
                request.value.loadWaterfall()
            }
            is Either.Error -> {
                // Tracks the failure with the caller's placementId argument, which may be null,
                // rather than the loader's own placementId.
                loadResultNotifier.trackFailedRequest(placementId, AdError.AdErrorDetail(request.error.httpError.message))
                request.error.error()
            }
        }
    }

    /**
     * Builds the placement request from the options, the current custom properties and the stats
     * tags, and fetches it on the background dispatcher.
     */
    private suspend fun buildRequest(
        placementId: String?,
        loadOptions: LoadOptions,
        tags: Map<String, Any?>,
    ): Either<AdError.RequestFailed, WaterfallResponse> {
        return withContext(dispatchers.background()) {
            repository.fetch(
            waterfallRequestFactory.buildPlacementRequestResult(
                placementId,
                loadOptions,
                customProperties,
                tags,
            )
            )
        }
    }

    private fun logRequest(request: WaterfallResponse, adUnits: List<*>?) {
        XMediatorLogger.info(Category.waterfallRequest) { "Request ${request.waterfallName}." }
        XMediatorLogger.debug(Category.waterfallRequest) { "-- Ad Unit: ${adType.value}." }
        // A null list skips the waterfall line, but an empty list is still logged.
        if (adUnits != null) {
            XMediatorLogger.debug(Category.waterfallRequest) { "-- Waterfall: $adUnits." }
        }
    }

    /**
     * Fast path: when the toggle is on and ad units exist, the fast units load first. If one of
     * them yields a loadable, it is returned at once and the main waterfall continues in the
     * background. If none does, the normal path runs and keeps the fast waterfall as secondary
     * events.
     */
    private suspend fun WaterfallResponse.loadWaterfall(): Either<AdError, AdRepository> {
        val fastAdUnits = adUnits
        if (!toggles.isFastFirstImpressionEnabled || fastAdUnits.isNullOrEmpty()) {
            return loadWithPostbid(null)
        }
        instanceResolver = instanceResolverFactory.create(instanceCacheService)
        val waterfall =
            instanceResolver.load(
                WaterfallRequest(
                    this,
                    fastAdUnits,
                    null,
                    placementId,
                    adType,
                )
            )
        val fastLoadable = waterfall.loadable
        return if (fastLoadable != null) {
            finishMainLoad(
                basicDeferredWaterfall = waterfall,
                fastMainWaterfall = fastLoadable,
            )
        } else {
            loadWithPostbid(fastDeferred = waterfall)
        }
    }

    /**
     * Loads the main configurations, then uses the next phase and the toggles to choose one of
     * three paths: return now, resolve postbid inline, or return now and resolve postbid in a
     * background job. fastDeferred only contributes secondary events.
     */
    private suspend fun WaterfallResponse.loadWithPostbid(
        fastDeferred: DeferredWaterfall?,
    ): Either<AdError, AdRepository> {
        val deferredPostbidWaterfall = fetchWaterfall(null)
        // The main waterfall is reported as the BASIC first phase, and the fast waterfall, if any,
        // as the FAST second phase.
        val waterfallResult = assembleWaterfallResult(
            firstPhase = WaterfallType.BASIC,
            deferredPrimary = deferredPostbidWaterfall,
            secondPhase = WaterfallType.FAST,
            deferredSecondary = fastDeferred,
        )
        if (next != null) {
            // Postbid runs inline when background postbid is off or the main phase has no fill, so
            // the caller waits for it. Otherwise the main result is returned now and postbid is
            // swapped in later through cacheAdapter.
            if (!toggles.isBackgroundPostbidEnabled || !waterfallResult.isMatched()) {
                return deferredPostbidWaterfall.resolvePostbid(
                    fail = waterfallResult,
                    next = next,
                )
            }
            // This repository is created with this loader passed in, which the final-result path
            // below does not do.
            deferredPostbidWaterfall.loadable?.let { waterfallLoadable ->
                val loaded = waterfallLoadedFactory.create(
                    waterfallLoadable,
                    waterfallResult,
                    this@WaterfallLoader,
                )
                // Set before the job starts so resolvePostbidInBackground updates this repository
                // once postbid finishes.
                currentResult = loaded
                fetchJob =
                    scope.launch {
                        resolvePostbidInBackground(waterfallResult, next, deferredPostbidWaterfall)
                    }
                return loaded.success()
            }
            // Reached when background postbid is on and the result counts as matched, but the main
            // waterfall has no loadable.
            return AdError.Unmatched(waterfallResult).error()
        }
        // Without a next phase the result is final and is notified here. The postbid paths notify
        // through onRequestMatched instead.
        loadResultNotifier.onLoadResultReceived(waterfallResult)
        deferredPostbidWaterfall.loadable?.let { waterfallLoadable ->
            return waterfallLoadedFactory.create(waterfallLoadable, waterfallResult).success()
        }
        return AdError.Unmatched(waterfallResult).error()
    }

    /**
     * Runs the postbid phase and, only on success, swaps its adapter and result into
     * currentResult. An error is dropped here because resolvePostbid has already sent a
     * notification on every error path.
     */
    private suspend fun resolvePostbidInBackground(
        waterfallResult: LoadResult,
        next: AdOpportunity,
        mainWaterfall: DeferredWaterfall,
    ) {
        XMediatorLogger.info(Category.postbidPhase) { "Resolving postbid in background" }
        val postbid = mainWaterfall.resolvePostbid(fail = waterfallResult, next = next)
        if (postbid is Either.Success) {
            currentResult?.cacheAdapter(postbid.value.adapter, postbid.value.loadResult)
        }
    }

    /**
     * Runs when the ad is consumed. If a background job is still running, it cancels the job,
     * completes the current resolver to get its events, and publishes the stored result with those
     * events as secondary events.
     */
    override fun onConsumed() {
        if (fetchJob?.isActive == true) {
            fetchJob?.cancel()
            fetchJob = null
            val prev = instanceResolver.complete()
            currentResult?.let { waterfallResult ->
                val fetchResult = waterfallResult.loadResult
                val prevEvents = prev.events
                val result =
                    if (toggles.isBackgroundPostbidEnabled) {
                        fetchResult.copy(secondaryEvents = prevEvents)
                    } else {
                        fetchResult.copy(
                            secondaryEvents = prevEvents,
                            firstPhase = WaterfallType.FAST,
                            secondPhase = WaterfallType.BASIC,
                        )
                    }
                // The consumed ad is on screen, so only its result is replaced; caching it again
                // would hand it out twice.
                waterfallResult.loadResult = result
                loadResultNotifier.onLoadResultReceived(result)
            }
        }
    }

    /**
     * Requests the next phase for the receiver's main waterfall and loads it. If the request
     * fails, it notifies and returns the main result. Otherwise, a postbid fill wins, a postbid
     * no-fill falls back to a matched main result, and anything else returns Unmatched. The three
     * outcomes after a successful request notify through onRequestMatched.
     */
    private suspend fun DeferredWaterfall.resolvePostbid(
        fail: LoadResult,
        next: AdOpportunity,
    ): Either<AdError, AdRepository> {
        XMediatorLogger.info(Category.postbidPhase) { "Resolve next phase: ${next.name}" }
        // The phase request carries empty load options rather than the caller's options.
        val fastLoadOptions = LoadOptions(emptyList(), emptyList())
        val phaseRequest = buildPhaseRequest(fastLoadOptions, statsRepository.statsFor(placementId), fail, next)
        if (!phaseRequest.isSuccess()) {
            val message = if (phaseRequest is Either.Error) phaseRequest.error.httpError.message else null
            XMediatorLogger.warning(Category.postbidPhase) { "Postbid request failed: $message." }
            XMediatorLogger.info(Category.postbidPhase) { "Returning previous waterfall result" }
            loadResultNotifier.onLoadResultReceived(fail)
            loadable?.let {
                return waterfallLoadedFactory.create(it, fail).success()
            }
            return AdError.Unmatched(fail).error()
        }
        val postbidRequest = phaseRequest.getValue()!!
        val deferredPostBid = postbidRequest.fetchWaterfall(null)
        // The postbid result has no secondary waterfall, so its secondary events are empty.
        val postBidResult =
            postbidRequest.assembleWaterfallResult(
                firstPhase = WaterfallType.BASIC,
                deferredPrimary = deferredPostBid,
                secondPhase = WaterfallType.FAST,
                deferredSecondary = null,
            )
        if (postBidResult.isMatched()) {
            XMediatorLogger.info(Category.postbidPhase) { "Postbid fill" }
            XMediatorLogger.info(Category.postbidPhase) { "Notifying matched - postbid phase loaded" }
            XMediatorLogger.debug(Category.postbidPhase) { "Matched with postbidResult: $postBidResult" }
            loadResultNotifier.onRequestMatched(postBidResult.matchedSource, postBidResult)
            return waterfallLoadedFactory.create(deferredPostBid.loadable!!, postBidResult).success()
        }
        XMediatorLogger.info(Category.postbidPhase) { "Postbid no-fill" }
        if (fail.isMatched()) {
            XMediatorLogger.info(Category.postbidPhase) { "Notifying matched - main phase loaded" }
            XMediatorLogger.debug(Category.postbidPhase) { "Matched with postbidResult: $postBidResult" }
            // The matched source comes from the main result, while the result passed along is the
            // postbid one.
            loadResultNotifier.onRequestMatched(fail.matchedSource, postBidResult)
            return waterfallLoadedFactory.create(loadable!!, fail).success()
        }
        XMediatorLogger.info(Category.postbidPhase) { "Notifying unmatched" }
        XMediatorLogger.debug(Category.postbidPhase) { "Unmatched with postbidResult: $postBidResult" }
        loadResultNotifier.onRequestMatched(null, postBidResult)
        return AdError.Unmatched(postBidResult).error()
    }

    /**
     * Loads the response's configurations through a new resolver, passing the fast waterfall when
     * one exists. It saves a FastLoadStat when the load asks for it.
     */
    private suspend fun WaterfallResponse.fetchWaterfall(deferredFastConfigurations: DeferredWaterfall?): DeferredWaterfall {
        // Each fetch replaces the resolver, so onConsumed completes whichever resolver was created
        // last.
        instanceResolver = instanceResolverFactory.create(instanceCacheService)
        val deferredWaterfallConfigurations = WaterfallRequest(
            this,
            configurations,
            deferredFastConfigurations,
            placementId,
            adType,
        )

        return instanceResolver.load(deferredWaterfallConfigurations).also {
            // A stat is saved only when the load reports it and has a loaded event. Latency is
            // stored in whole milliseconds, e.g. 1.8 s becomes 1800.
            if (it.shouldReportLoad) {
                it.loadedEvent?.let { event ->
                    statsRepository.save(
                        FastLoadStat(
                            placementId,
                            adType.value,
                            event.instance.name,
                            event.ecpm,
                            event.latency.inWholeMilliseconds,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Builds the next-phase request from the failed main result and the next opportunity, and
     * sends it on the background dispatcher.
     */
    private suspend fun buildPhaseRequest(
        loadOptions: LoadOptions,
        tags: Map<String, Any?>,
        fail: LoadResult,
        next: AdOpportunity,
    ): Either<AdError.RequestFailed, WaterfallResponse> {
        return withContext(dispatchers.background()) {
            repository.fetchNextPhase(
            waterfallRequestFactory.buildAdRequestResult(
                fail,
                next,
                loadOptions,
                customProperties,
                tags,
            )
            )
        }
    }

    /**
     * Always includes the first phase name. With confidence timeout enabled, it then adds the
     * timeout, the normalized stats and the load extras in that order, and each later put
     * overwrites an earlier entry with the same key.
     */
    private suspend fun WaterfallResponse.buildWaterfallParams(
        firstPhase: WaterfallType,
    ): MutableMap<String, Any?> {
        val waterfallParams = mutableMapOf<String, Any?>(
            "waterfall_type" to firstPhase.name,
        )

        if (!confidenceTimeoutEnabled) {
            return waterfallParams
        }
        // Long.MAX_VALUE is sent as -1; any other value, e.g. 3000, is sent unchanged.
        waterfallParams["waterfall_confidence_timeout"] = if (confidenceTimeout == Long.MAX_VALUE) {
            -1L
        } else {
            confidenceTimeout
        }
        waterfallParams.putAll(normalizeKeys(statsRepository.statsFor(placementId)))
        loadExtras?.let { waterfallParams.putAll(it) }
        return waterfallParams
    }

    /**
     * Renames each stat key with toEventParamKey; if two keys map to the same name, mapKeys keeps
     * the last value.
     */
    private fun normalizeKeys(stats: Map<String, Any?>): Map<String, Any?> =
        stats.toMutableMap().mapKeys { toEventParamKey(it.key) }

    private fun WaterfallResponse.buildWaterfallName(): String =
        buildString {
            append(waterfallName)
            // The suffix is added only when cached_waterfall is a Boolean true, e.g. the name wf
            // becomes wf-cached. A missing or non-Boolean value leaves the name unchanged.
            if ((loadExtras?.get("cached_waterfall") as? Boolean) == true) {
                append("-cached")
            }
        }

    /**
     * Builds the LoadResult from the primary waterfall's events and winner. The secondary
     * waterfall only adds its events, which are empty when it is absent. Tags are read fresh from
     * the stats repository.
     */
    private suspend fun WaterfallResponse.assembleWaterfallResult(
        firstPhase: WaterfallType,
        deferredPrimary: DeferredWaterfall,
        secondPhase: WaterfallType,
        deferredSecondary: DeferredWaterfall?,
    ): LoadResult {
        val resultAdId = lifecycleId
        val events = deferredPrimary.events
        val secondaryEvents = deferredSecondary?.events ?: emptyList()
        val configuration = buildWaterfallParams(firstPhase = firstPhase)
        val properties = customProperties
        val tags = statsRepository.statsFor(placementId)
        return LoadResult(
            placementId,
            resultAdId,
            events,
            secondaryEvents,
            buildWaterfallName(),
            configuration,
            tags,
            properties,
            loadExtras,
            AdConfiguration(autoRefresh, deferredPrimary.winner?.configuration?.minPriceThreshold()),
            deferredPrimary.winner?.configuration?.viewabilityConfiguration,
            firstPhase,
            secondPhase,
            adType,
        )
    }

    // The phase whose waterfall produced a loadable becomes the first phase of the result.
    private suspend fun selectWaterfallResult(
        postbidWaterfall: DeferredWaterfall,
        request: WaterfallResponse,
        fastWaterfall: DeferredWaterfall,
    ): LoadResult =
        if (postbidWaterfall.loadable != null) {
            request.assembleWaterfallResult(WaterfallType.BASIC, postbidWaterfall, WaterfallType.FAST, fastWaterfall)
        } else {
            request.assembleWaterfallResult(WaterfallType.FAST, fastWaterfall, WaterfallType.BASIC, postbidWaterfall)
        }

    /**
     * Returns a repository for the fast loadable at once, with the fast waterfall reported as the
     * FAST first phase. It also launches a job that loads the main configurations afterwards.
     */
    private suspend fun WaterfallResponse.finishMainLoad(
        basicDeferredWaterfall: DeferredWaterfall,
        fastMainWaterfall: Loadable,
    ): Either<AdError, AdRepository> {
        val waterfallResult = assembleWaterfallResult(
            firstPhase = WaterfallType.FAST,
            deferredPrimary = basicDeferredWaterfall,
            secondPhase = WaterfallType.BASIC,
            deferredSecondary = null,
        )
        val waterfallLoaded = waterfallLoadedFactory.create(
            fastMainWaterfall,
            waterfallResult,
            this@WaterfallLoader,
        )
        // Set before the job starts so its cacheAdapter call reaches this repository.
        currentResult = waterfallLoaded
        fetchJob =
            scope.launch {
                val postbidWaterfall = fetchWaterfall(basicDeferredWaterfall)
                val result = selectWaterfallResult(postbidWaterfall, this@finishMainLoad, basicDeferredWaterfall)
                // A loadable from the main waterfall replaces the fast one; if there is none, the
                // fast loadable stays.
                val resultLoadable = postbidWaterfall.loadable ?: fastMainWaterfall
                // Destroys the fast loadable on the cleanup dispatcher, only when it was replaced,
                // before the repository switches adapters.
                destroyLoadableAsync(resultLoadable, fastMainWaterfall)
                // Updates the repository the caller already holds, then notifies the final result.
                currentResult?.cacheAdapter(resultLoadable, result)
                loadResultNotifier.onLoadResultReceived(result)
            }
        return waterfallLoaded.success()
    }

    /**
     * Compares with equals, so an old loadable equal to the current one is kept alive.
     */
    private fun destroyIfReplaced(current: Loadable, old: Loadable) {
        if (old != current) {
            old.destroy()
        }
    }

    private suspend fun destroyLoadableAsync(current: Loadable, old: Loadable) {
        withContext(dispatchers.cleanup()) {
            destroyIfReplaced(current, old)
        }
    }
}
