/*
 * Runs one mediated banner ad slot: a load moves a state machine into Load, fetches bids on the IO
 * dispatcher, asks the waterfall handler for a result, and turns that result into a fill, a
 * no-fill or a request failure. A fill embeds the adapter's view, starts impression tracking by
 * one of two toggle-selected paths, and creates autoload and autorefresh timers that drive later
 * automatic loads and view swaps. Failures schedule retries with capped backoff on a timer that
 * pauses while the app is in the background. All work shares one main-dispatcher scope, and every
 * state change is guarded by the state machine, so a transition is either taken or rejected.
 * destroy cancels that scope and releases the adapter, timers and trackers.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdError
import com.weldedor.android.xmediator.core.internal.AppBidder
import com.weldedor.android.xmediator.core.internal.AppVisibilityStatus
import com.weldedor.android.xmediator.core.internal.LoadResult as AdLoadResult
import com.weldedor.android.xmediator.core.internal.AdNotifier
import com.weldedor.android.xmediator.core.internal.LoadLatencyTracker
import com.weldedor.android.xmediator.core.internal.AdRepository
import com.weldedor.android.xmediator.core.internal.AdSession
import com.weldedor.android.xmediator.core.internal.AutoRefreshTime
import com.weldedor.android.xmediator.core.internal.BannerLifecycleHandler
import com.weldedor.android.xmediator.core.internal.BannerState
import com.weldedor.android.xmediator.core.internal.BannerStateMachine
import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers
import com.weldedor.android.xmediator.core.internal.DefaultAdSessionFactory
import com.weldedor.android.xmediator.core.internal.DefaultRefreshTimerFactory
import com.weldedor.android.xmediator.core.internal.EmbeddableInflater
import com.weldedor.android.xmediator.core.internal.EventTracker
import com.weldedor.android.xmediator.core.internal.ExternalCallbackMessage
import com.weldedor.android.xmediator.core.internal.BannerImpressionHandler
import com.weldedor.android.xmediator.core.internal.AdSessionFactory
import com.weldedor.android.xmediator.core.internal.BannerImpressionDelegate
import com.weldedor.android.xmediator.core.internal.ImpressionResult
import com.weldedor.android.xmediator.core.internal.ViewabilityConfiguration
import com.weldedor.android.xmediator.core.internal.PrefixedMessage
import com.weldedor.android.xmediator.core.internal.RefreshTimer
import com.weldedor.android.xmediator.core.internal.RefreshTimerFactory
import com.weldedor.android.xmediator.core.internal.RetryLoadConfiguration
import com.weldedor.android.xmediator.core.internal.RetryTimer
import com.weldedor.android.xmediator.core.internal.ScopedSessionFactory
import com.weldedor.android.xmediator.core.internal.SessionFactory
import com.weldedor.android.xmediator.core.internal.StateMachine
import com.weldedor.android.xmediator.core.internal.Viewable
import com.weldedor.android.xmediator.core.internal.WaterfallRequestHandler
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import com.weldedor.android.xmediator.core.internal.toLoadResult
import com.weldedor.android.xmediator.core.internal.toPrebidding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.math.min

/**
 * [Banner] is a class that allows you to load and render banners.
 *
 * The Banner itself doesn't hold a reference to the Activity it was created with.
 */
class Banner internal constructor(
    private val placementId: String,
    private val uuid: String,
    private val embeddable: EmbeddableInflater,
    private val waterfallResolver: WaterfallRequestHandler,
    private var autoRefreshTime: AutoRefreshTime,
    private val lifecycleHandler: BannerLifecycleHandler,
    private val dispatchers: CoroutineDispatchers,
    private val bidsProvider: AppBidder,
    private val retryConfig: RetryLoadConfiguration,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: LoadLatencyTracker,
    private val logger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    impressionTrackerFactory: SessionFactory = ScopedSessionFactory(),
    private val impressionNotifierFactory: AdSessionFactory = DefaultAdSessionFactory(logger),
    private val notifierService: EventTracker
) {
    /**
     * Rebuilt from the repository on each fill and used afterwards for loaded, clicked, impression
     * and show-failed notifications.
     */
    private var adNotifier: AdNotifier? = null
    /**
     * Used only on the bannerNetworkMissingImpression path; each fill and destroy clear its
     * delegate and cancel its tracker before dropping it, so an old ad cannot report impressions.
     */
    private var impressionNotifier: BannerImpressionHandler? = null
    /**
     * Null means the next retry waits retryConfig.initialDelay; a fired retry stores the grown
     * delay here and any non-retry load resets it.
     */
    private var retryDelay: Int? = null
    /**
     * Both timers are replaced in processAutoRefresh only when the fill's config has an active
     * auto refresh time; until then they stay null and every call on them is skipped.
     */
    private var autoloadTimer: RefreshTimer? = null
    private var autorefreshTimer: RefreshTimer? = null

    private var listener: Listener? = null
    private var adSpace: String? = null
    private var adapter: BannerAdapter? = null
    private var loadJob: Job? = null
    /**
     * Holds the autorefresh reset that load defers until the banner is resumed; resume runs it
     * once and clears it.
     */
    private var pendingLoadOnResume: (() -> Unit)? = null
    private var resumed = false
    /**
     * The lambda reports LoadError.AlreadyUsed to the listener whenever the state machine invokes
     * it.
     */
    private val stateMachine = BannerStateMachine { notifyLoadErrorAlreadyUsed() }

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and the main dispatcher
     * makes state and listener calls run on the UI thread; destroy cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main())
    /**
     * Remembers the properties of the last accepted load so that automatic loads and retries reuse
     * them.
     */
    private var customProperties: CustomProperties = CustomProperties()
    private var impressionTracker: AdSession? = impressionTrackerFactory.create(uuid)
    /**
     * In a context sum the right-hand element wins for a shared key, so this context carries the
     * scope's own job and main dispatcher, not the new SupervisorJob.
     */
    private val retryTimer: RetryTimer = RetryTimer(SupervisorJob() + coroutineScope.coroutineContext, "Retry", uuid)

    /**
     * Visibility-driven retry pausing is wired before anything else, then lifecycle observation is
     * launched in the scope, so destroy stops both.
     */
    init {
        setRetryTimerBehaviourForAppVisibility()
        log(Level.INFO) { "Banner created for waterfall: ${this.getPlacementId()}" }
        coroutineScope.launch {
            lifecycleHandler.observe(this@Banner)
        }
        notifierService.trackCreated()
    }

    /**
     * Read from the state machine on every access, never cached.
     */
    internal val currentState: StateMachine.State<BannerState>
        get() = stateMachine.machine.currentState()

    /**
     * Starts loading a banner with the provided params.
     */
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // With both toggles on, a manual load restarts the autorefresh timer right away if the
        // banner is resumed, and otherwise waits for resume; with only the first toggle on, it
        // restarts at once.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            if (XMediatorToggles.bannerForceLoadOnResume) {
                pendingLoadOnResume = { autorefreshTimer?.reset() }
                if (resumed) {
                    pendingLoadOnResume?.invoke()
                    pendingLoadOnResume = null
                }
            } else {
                autorefreshTimer?.reset()
            }
        }
        // resetRefreshTimer true only marks the load as manual in the log; the timer reset itself
        // happened above.
        internalLoad(false, customProperties, true)
    }

    /**
     * Starts loading a banner with default params.
     */
    fun load() {
        // Delegates with a fresh CustomProperties, so properties from an earlier load are
        // replaced.
        load(customProperties = CustomProperties())
    }

    /**
     * The retry timer is not paused here; it follows app foreground and background state instead.
     */
    internal fun pause() {
        log(Level.INFO) { "Banner pause" }
        resumed = false
        autoloadTimer?.pause()
        autorefreshTimer?.pause()
    }

    internal fun resume() {
        log(Level.INFO) { "Banner resume" }
        resumed = true
        // A pending action is only run when the toggle is still on, and it is cleared after one
        // run so the reset fires once per load.
        if (XMediatorToggles.bannerForceLoadOnResume) {
            pendingLoadOnResume?.invoke()
            pendingLoadOnResume = null
        }
        autoloadTimer?.resume()
        autorefreshTimer?.resume()
    }

    /**
     * Manually calling this destroy() method will disable the Auto Refresh feature.
     * You may create a new Banner Object if you want to load another ad with that feature enabled.
     */
    fun destroy() {
        // Teardown happens only when the state machine allows Destroy, so a second destroy only
        // reaches rejectTransition.
        log(Level.INFO) { "Banner destroy" }
        val machine = stateMachine.machine
        val transitionToDestroy = machine.currentState().transitionFor(BannerState.Destroy)
        if (transitionToDestroy != null) {
            machine.moveTo(transitionToDestroy)

            // The scope is cancelled first so that an in-flight load job and the visibility flow
            // stop before the adapter and timers are released.
            coroutineScope.cancel()
            embeddable.destroy()
            // The show listener is cleared before destroy so late adapter callbacks no longer
            // reach this banner or its listener.
            adapter?.setShowListener(null)
            adapter?.destroy()
            adapter = null
            retryTimer.stop()
            autorefreshTimer?.stop()
            autoloadTimer?.stop()

            notifierService.trackDestroyed(null)
            impressionTracker?.stop()
            // Same teardown as in processWaterfallLoad: detach the delegate, cancel its tracker,
            // then drop the notifier.
            impressionNotifier?.let { notifier ->
                notifier.delegate = null
                notifier.impressionTracker?.cancel()
                notifier.impressionTracker = null
            }
            impressionNotifier = null
        } else {
            machine.rejectTransition(machine.currentState(), BannerState.Destroy)
        }
    }

    /**
     * Sets an ad space to this banner.
     *
     * @param adSpace: The ad space to this banner
     */
    fun setAdSpace(adSpace: String?) {
        // Updates the live notifier at once; notifiers made later receive the stored value through
        // startTracking.
        impressionNotifier?.adSpace = adSpace
        this.adSpace = adSpace
    }

    /**
     * Gets the set ad space, or null if no ad space has been set
     */
    fun getAdSpace(): String? {
        return this.adSpace
    }

    /**
     * Get the current adapter used by this ad object.
     * Returns null if no ad is loaded.
     */
    internal fun getAdapter(): BannerAdapter? {
        return this.adapter
    }

    /**
     * Get the listener for this Banner.
     */
    fun getListener(): Listener? {
        return this.listener
    }

    /**
     * Set a listener to this Banner to get notified when it loads, shows or gets
     * an impression.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getPlacementId(): String {
        return this.placementId
    }

    internal fun getUuid(): String {
        return this.uuid
    }

    fun getView(): View {
        // Throws IllegalStateException through error() once the inflater no longer has a view.
        return embeddable.view ?: error("Failed to get Banner view. Banner is already destroyed.")
    }

    /**
     * Returns the Viewable of this Banner, used to monitor whether it is being shown.
     */
    internal fun getViewable(): Viewable? {
        return embeddable.viewable()
    }

    private fun log(level: Level, message: () -> String) {
        logger.log(level, message)
    }

    /**
     * Delegate given to the impression notifier; it forwards the notifier's impression data
     * straight to the listener.
     */
    private inner class BannerImpressionNotifierListener : BannerImpressionDelegate {
        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Bound to the load result of one fill, so its log lines and impression data refer to the ad
     * that was embedded with it.
     */
    private inner class BannerAdapterListener(private val loadResult: AdLoadResult) : AdapterShowListener {
        override fun onShowed() {
            log(Level.DEBUG) { "Banner shown" }
            listener?.onShowed()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            // Network impression info is passed on only when the eCPM override toggle is on;
            // otherwise null is sent, as in the no-info overload.
            notifyImpressionEvent(info.takeIf { XMediatorToggles.impressionEcpmOverrideEnabled })
        }

        override fun onNetworkImpression() {
            notifyImpressionEvent(null)
        }

        override fun onDismissed() {
            log(Level.DEBUG) { "Banner dismissed" }
            listener?.onDismissed()
        }

        override fun onClicked() {
            log(Level.INFO) { "(lid:${loadResult.lifecycleId}) Received showListener#onClicked" }
            adNotifier?.notifyClicked()
            listener?.onClicked()
        }

        /**
         * With bannerNetworkMissingImpression on, the network callback only stores the info and
         * fires the notifier's tracker, and impression reporting is left to that notifier.
         */
        private fun notifyImpressionEvent(maybeOverriddenImpressionInfo: AdapterImpressionInfo?) {
            if (XMediatorToggles.bannerNetworkMissingImpression) {
                this@Banner.impressionNotifier?.let { notifier ->
                    notifier.adapterImpressionInfo = maybeOverriddenImpressionInfo
                    notifier.adTypeLogger.log(Level.INFO, PrefixedMessage(notifier, ExternalCallbackMessage(notifier)))
                    notifier.impressionTracker?.fire()
                }
            } else {
                log(Level.INFO) { "(lid:${loadResult.lifecycleId}) Received showListener#onNetworkImpression - Network: ${loadResult.getNetworkName()}" }
                // The listener always hears about the network impression, but the banner's own
                // impression is reported only when useNetworkCallback accepts this load result.
                listener?.onNetworkImpression(loadResult.withImpressionInfo(maybeOverriddenImpressionInfo).toLoadResult())
                if (useNetworkCallback(loadResult)) {
                    notifyImpression(loadResult, maybeOverriddenImpressionInfo)
                }
            }
        }
    }

    companion object {
        /**
         * Creates a new Banner Object with the provided placement ID and
         * size, and returns it for subsequent use.
         *
         * @param activity The activity this banner lives UI on.
         * @param placementId The placement ID of the waterfall you want to request.
         * @param size The size of this ad. Must be one of the values defined in Banner.Size
         */
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, size: Size, test: Boolean = false, verbose: Boolean = false): Banner {
            // Throws IllegalStateException before any banner is built if the SDK locator is not
            // initialized.
            if (!XMediatorLocator.isInitialized) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
            return XMediatorLocator.createBanner(activity, placementId, size, test, verbose)
        }
    }

    /**
     * Contains ad Size constants for use with the [Banner] class.
     */
    sealed class Size(val width: Int, val height: Int) {
        /**
         * Each constant fixes a width and height pair, for example Phone is 320 by 50.
         */
        object Phone : Size(320, 50)
        object Tablet : Size(728, 90)
        object Mrec : Size(300, 250)
    }

    /**
     * Show and network-impression callbacks default to no-ops, so implementers override only the
     * ones they need.
     */
    interface Listener : LoadListener, ShowListener {
        override fun onShowed() {}
        override fun onDismissed() {}
        override fun onFailedToShow(showError: ShowError) {}
        fun onNetworkImpression(loadResult: LoadResult) {}
    }

    private fun setRetryTimerBehaviourForAppVisibility() {
        // Emissions are collected in coroutineScope, so after destroy the retry timer no longer
        // follows visibility changes.
        appVisibilityState.observe()
            .onEach {
                when (it) {
                    AppVisibilityStatus.Foreground -> retryTimer.resume()
                    AppVisibilityStatus.Background -> retryTimer.pause()
                }
            }.launchIn(coroutineScope)
    }

    /**
     * isRetry keeps the backoff delay, and resetRefreshTimer only changes the log wording; both
     * manual and timer-driven loads pass through the same Load transition.
     */
    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties, resetRefreshTimer: Boolean) {
        val loadKind = if (resetRefreshTimer) "manually" else "automatically"
        val retryInfoMessage = if (isRetry) " (retry fired)" else ""
        log(Level.INFO) { "Called Banner#load() $loadKind$retryInfoMessage" }

        val machine = stateMachine.machine
        val transitionToLoad = machine.currentState().transitionFor(BannerState.Load)
        if (transitionToLoad != null) {
            machine.moveTo(transitionToLoad)
            // The previous load job is cancelled so a slower, older waterfall response cannot
            // arrive after this one; the pending retry and autoload timer are stopped for the same
            // reason.
            loadJob?.cancel()
            retryTimer.stop()

            autoloadTimer?.stop()

            if (!isRetry) retryDelay = null

            this.customProperties = customProperties
            loadJob = coroutineScope.launch {
                // A client lifecycle id is generated only when the toggle is on; otherwise null is
                // passed to tracking and the waterfall.
                val lifecycleId = if (XMediatorToggles.useClientLifecycleId) UUID.randomUUID().toString() else null
                notifierService.trackLoading(lifecycleId)
                // Bid collection runs on the IO dispatcher, and withContext returns to the main
                // dispatcher before the listener is called.
                val prebidResult = withContext(dispatchers.io()) {
                    bidsProvider.getBids()
                }
                listener?.onPrebiddingFinished(prebidResult.toPrebidding())
                val result = waterfallResolver.loadPlacement(lifecycleId, prebidResult, customProperties)
                onWaterfallResult(result)
            }
        } else {
            machine.rejectTransition(machine.currentState(), BannerState.Load)
        }
    }

    /**
     * On the first fill there is no adapter, so the new ad is shown at once; when an ad is already
     * displayed, the swap is handed to the autorefresh timer as its action and happens when that
     * timer runs it.
     */
    private fun onWaterfallResult(result: Either<AdError, AdRepository>) {
        if (result is Either.Success) {
            val value = result.value
            log(Level.INFO) { "(lid:${value.loadResult.lifecycleId}) Banner Loaded - Network: ${value.loadResult.getNetworkName()}" }
            log(Level.DEBUG) { "Banner Loaded - Result: ${value.loadResult}" }
            val callback = { refreshOnWaterfallFill(value) }
            if (adapter == null) {
                callback()
            } else {
                autorefreshTimer?.setAction(callback)
            }
            return
        }
        // Results that are neither Success nor Error end here with no state change.
        if (result !is Either.Error) return
        val error = result.error
        // An Unmatched error means no fill; the listener gets NoFill with the waterfall result,
        // and only if the state machine accepts the transition.
        if (error is AdError.Unmatched) {
            log(Level.INFO) { "Banner No Fill" }
            log(Level.DEBUG) { "Banner No Fill - Result: ${error.result}" }

            val machine = stateMachine.machine
            val transitionToNoFill = machine.currentState().transitionFor(BannerState.NoFill)
            if (transitionToNoFill != null) {
                machine.moveTo(transitionToNoFill)
                listener?.onFailedToLoad(LoadError.NoFill, error.result.toLoadResult())
            } else {
                machine.rejectTransition(machine.currentState(), BannerState.NoFill)
            }
        } else if (error is AdError.RequestFailed) {
            log(Level.INFO) { "Banner Request Failed - Http error: ${error.httpError.message}" }
            val machine = stateMachine.machine
            val transitionToRequestFailed = machine.currentState().transitionFor(BannerState.RequestFailed)
            if (transitionToRequestFailed != null) {
                machine.moveTo(transitionToRequestFailed)
                listener?.onFailedToLoad(LoadError.RequestFailed(error.httpError), null)
            } else {
                machine.rejectTransition(machine.currentState(), BannerState.RequestFailed)
            }
        } else {
            // Other AdError kinds return here, so they get no state change, listener call or
            // retry.
            return
        }

        // Backoff example with initialDelay 1000, multiplier 2.0 and maxDelay 5000: retries wait
        // 1000, 2000, 4000, then 5000 every time after, because the stored delay is min(delay
        // times multiplier, maxDelay).
        if (retryConfig is RetryLoadConfiguration.Enabled) {
            val delay = retryDelay ?: retryConfig.initialDelay
            retryTimer.schedule(delay) {
                // The next delay is stored when the retry fires, just before the retry load, which
                // keeps it because isRetry is true.
                retryDelay = min((delay * retryConfig.backoffMultiplier).toInt(), retryConfig.maxDelay)
                internalLoad(true, customProperties, false)
            }
        }
    }

    /**
     * The auto refresh time is taken from the filled result's config after the view is processed,
     * so each fill can change the refresh schedule.
     */
    private fun refreshOnWaterfallFill(uiModel: AdRepository) {
        val machine = stateMachine.machine
        val transition = machine.currentState().transitionFor(BannerState.Fill)
        if (transition != null) {
            machine.moveTo(transition)
            log(Level.INFO) { "(lid:${uiModel.loadResult.lifecycleId}) Refresh banner view" }
            processWaterfallLoad(uiModel)
            autoRefreshTime = uiModel.loadResult.config.autoRefresh
            processAutoRefresh()
        } else {
            machine.rejectTransition(machine.currentState(), BannerState.Fill)
        }
    }

    /**
     * Nothing happens unless the time is Active, and then getViewable() must be non-null or the !!
     * throws NullPointerException.
     */
    private fun processAutoRefresh() {
        val refreshTime = autoRefreshTime
        if (refreshTime is AutoRefreshTime.Active) {
            val autoloadTimeInMillis = refreshTime.autoloadTime()
            // The previous autoload timer was already stopped by internalLoad before this load
            // started, so only the autorefresh timer is stopped below.
            autoloadTimer = autoLoadTimerFactory.create(
                SupervisorJob() + dispatchers.main(),
                "NewAutoload",
                uuid,
                getViewable()!!.beingShownFlow,
            )
            // When it fires, the autoload timer starts an automatic load with the last stored
            // custom properties.
            autoloadTimer?.setAction {
                internalLoad(false, this@Banner.customProperties, false)
            }
            autoloadTimer?.start(autoloadTimeInMillis)

            autorefreshTimer?.stop()
            autorefreshTimer = autoRefreshTimerFactory.create(
                SupervisorJob() + dispatchers.main(),
                "NewAutorefresh",
                uuid,
                getViewable()!!.beingShownFlow,
            )
            // By default the autorefresh timer only stops itself; onWaterfallResult later sets the
            // view swap as its action.
            autorefreshTimer?.setAction {
                autorefreshTimer?.stop()
            }
            autorefreshTimer?.start(refreshTime.autorefreshTime())
        }
    }

    private fun processWaterfallLoad(uiModel: AdRepository) {
        // Loaded is reported to the notifier before the view is checked, so it is sent even when
        // the view turns out to be missing.
        adNotifier = adNotifierProvider.create(uiModel)
        adNotifier?.notifyLoaded()
        // The old adapter is detached and destroyed before the new one is taken from the cache; a
        // cached object that is not a BannerAdapter yields null.
        adapter?.setShowListener(null)
        adapter?.destroy()
        adapter = uiModel.fetchFromCache() as? BannerAdapter

        // A missing view is reported as RequestFailed with an Unexpected null_view error, the
        // adapter is dropped, and tracking is skipped.
        val bannerView = adapter?.view ?: run {
            log(Level.ERROR) { "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null" }
            listener?.onFailedToLoad(LoadError.RequestFailed(HttpError.Unexpected("null_view")), null)
            adapter = null
            return
        }

        // The view is embedded before onLoaded, so a listener calling getView sees the new ad.
        embeddable.embed(bannerView)
        if (!getView().isShown) log(Level.DEBUG) { "Banner view not shown" }
        listener?.onLoaded(uiModel.loadResult.toLoadResult())
        // The show listener is attached after onLoaded, so show and click callbacks come after the
        // load callback.
        adapter?.setShowListener(BannerAdapterListener(uiModel.loadResult))

        // Two impression paths: with this toggle on, a fresh impression notifier tracks the
        // viewable; otherwise the banner's own tracker runs unless the network reports impressions
        // itself.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            // Throws NullPointerException if the provider's create returned null.
            val adNotifier = adNotifier!!
            impressionTracker?.stop()
            impressionNotifier?.let { notifier ->
                notifier.delegate = null
                notifier.impressionTracker?.cancel()
                notifier.impressionTracker = null
            }
            impressionNotifier = null
            impressionNotifier = impressionNotifierFactory.create(uuid, uiModel, adNotifier)
            // Without a viewable, the old notifier is already gone and no new tracking starts for
            // this ad.
            val viewable = embeddable.viewable() ?: run {
                XMediatorLogger.warning(Category.Banner) { "Banner scheduleImpressionV2 viewable is null" }
                return
            }
            impressionNotifier?.startTracking(viewable, BannerImpressionNotifierListener(), adSpace)
        } else {
            // True only when useNetworkCallback accepts the result and the adapter reports itself
            // networkImpressionAware; then the adapter's onNetworkImpression drives impressions
            // instead of the tracker.
            val hasRegisterImpression = uiModel.loadResult
                .takeIf { useNetworkCallback(it) }
                ?.let { adapter?.networkImpressionAware }

            if (hasRegisterImpression != true) {
                XMediatorLogger.debug(Category.Banner) { "Banner scheduleImpressionTracker" }
                impressionTracker?.stop()
                impressionNotifier?.let { notifier ->
                    notifier.delegate = null
                    notifier.impressionTracker?.cancel()
                    notifier.impressionTracker = null
                }
                impressionNotifier = null

                // A missing tracking config falls back to ViewabilityConfiguration.DEFAULT instead
                // of skipping tracking.
                val impressionTrackingInfo = uiModel.loadResult.viewability ?: run {
                    XMediatorLogger.warning(Category.Banner) { "Banner scheduleImpressionTracker config is null" }
                    ViewabilityConfiguration.DEFAULT
                }

                val viewable = embeddable.viewable() ?: run {
                    XMediatorLogger.warning(Category.Banner) { "Banner scheduleImpressionTracker viewable is null" }
                    return
                }

                // Each result from the viewability tracker goes to onImpressionResult with the
                // repository of this fill.
                impressionTracker?.start(
                    viewable,
                    impressionTrackingInfo
                ) { impressionResult ->
                    onImpressionResult(uiModel, impressionResult)
                }
            }
        }
    }

    /**
     * Impressed reports the impression and then tells the listener; Failed is logged and turns
     * into a show-failed notification only when the impression-error toggle is on.
     */
    private fun onImpressionResult(uiModel: AdRepository, impressionResult: ImpressionResult) {
        if (impressionResult == ImpressionResult.Impressed) {
            log(Level.INFO) { "Banner impression tracked" }
            notifyImpression(uiModel.loadResult, null)
            listener?.onNetworkImpression(uiModel.loadResult.toLoadResult())
        } else if (impressionResult is ImpressionResult.Failed) {
            log(Level.WARN) { "(lid:${uiModel.loadResult.lifecycleId}) Impression result error: code=${impressionResult.code}, message=${impressionResult.message}" }
            if (XMediatorToggles.bannerImpressionErrorEnabled) {
                adNotifier?.setAdSpace(getAdSpace())
                adNotifier?.notifyShowFailed(ShowError.ShowFailed(impressionResult.code))
            }
        }
    }

    /**
     * The notifier receives the ad space before the impression; ImpressionData.from can return
     * null, and then the listener is not called.
     */
    private fun notifyImpression(
        lr: AdLoadResult,
        adapterImpressionInfo: AdapterImpressionInfo?,
    ) {
        log(Level.INFO) { "(lid:${lr.lifecycleId}) Banner Impression - Network: ${lr.getNetworkName()} - AdSpace: ${getAdSpace()}" }
        adNotifier?.setAdSpace(adSpace)
        adNotifier?.notifyImpression(adapterImpressionInfo)
        ImpressionData.from(lr.withImpressionInfo(adapterImpressionInfo).toLoadResult(), lr.matchedSource?.instance, adSpace)?.let { impressionData ->
            listener?.onImpression(impressionData)
        }
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.WARN) { "Banner already used" }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * A null viewability config leaves only the per-network toggle to decide, for example true
     * just for the networks that toggle enables.
     */
    private fun useNetworkCallback(loadResult: AdLoadResult) = loadResult.viewability?.trackNetworkImpressions == true ||
        XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(loadResult.getNetworkName())
}
