/*
 * Runs SDK startup in a coroutine on the injected scope, so `initialize` returns at once. It turns
 * on crash and ANR tracking, then stores app details, consent and user properties, then asks
 * `InitializationRepository` for a network plan. On failure it logs, records the error for the
 * debugging suite and calls `initCallback.onError`. On success it stores session, stats, remote
 * config and consent from the plan and starts the debugging suite. It may then prefetch ad
 * buffers, call `initCallback.onSuccess`, pre-initialize all networks in parallel and report one
 * line per network to `mediationCallback`. Most steps are gated by `XMediatorToggles` flags read
 * at call time, and they write shared state held in `SessionParamsRepository` and
 * `XMediatorLocator`.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The primary constructor takes the coroutine scope explicitly; `initialize` and the crash
 * detector launch their work in that scope.
 */
internal class SdkInitializer(
    private val sessionManager: AppStateMonitor,
    internal val coroutineDispatchers: CoroutineDispatchers,
    internal val initializationRequestFactory: InitializationRequestFactory,
    private val mediationNetworkWrapperProvider: InitializableNetworkManager,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: SessionProvider,
    internal val coroutineScope: CoroutineScope,
    private val crashHandler: CrashMonitor,
    private val anrHandler: AnrMonitor,
    internal val sendErrors: ErrorReporter,
    private val appLifecycleLogger: AppLifecycleLogger,
    internal val consentRepository: ConsentService,
    private val adBufferServiceFactory: FullscreenAdPresenter,
    private val remoteConfigRepository: CircuitBreakerConfigRepository,
    private val waterfallCache: CircuitBreakerStateRepository,
    private val xIfaProvider: InstallationIdRepository,

    private val localLogsService: DebugModeService,
    private val debuggingSuiteRepository: com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository,
    internal val appDetails: AppDetails,
    private val testDeviceSettingsRepository: DebugModeRepository,
    private val gestureDetector: com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector,
    internal val dataStore: DataStore<Preferences>,
    private val globalStatService: UsageStatsRepository,
) {

    // Builds the scope from `coroutineDispatchers.background()`, so all launched startup work runs
    // on that dispatcher. The other arguments are passed through in the same order, with the scope
    // inserted after `userPropertiesService`.
    constructor(
        sessionManager: AppStateMonitor,
        coroutineDispatchers: CoroutineDispatchers,
        initializationRequestFactory: InitializationRequestFactory,
        mediationNetworkWrapperProvider: InitializableNetworkManager,
        initializationRepository: InitializationRepository,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        timeProvider: TimeProvider,
        statsRepository: StatsRepository,
        userPropertiesService: SessionProvider,
        crashHandler: CrashMonitor,
        anrHandler: AnrMonitor,
        sendErrors: ErrorReporter,
        appLifecycleLogger: AppLifecycleLogger,
        consentRepository: ConsentService,
        adBufferServiceFactory: FullscreenAdPresenter,
        remoteConfigRepository: CircuitBreakerConfigRepository,
        waterfallCache: CircuitBreakerStateRepository,
        xIfaProvider: InstallationIdRepository,
        localLogsService: DebugModeService,
        debuggingSuiteRepository: DebuggingSuiteRepository,
        appDetails: AppDetails,
        testDeviceSettingsRepository: DebugModeRepository,
        gestureDetector: GestureDetector,
        dataStore: DataStore<Preferences>,
        globalStatService: UsageStatsRepository,
    ) : this(
        sessionManager,
        coroutineDispatchers,
        initializationRequestFactory,
        mediationNetworkWrapperProvider,
        initializationRepository,
        application,
        activityWeakReference,
        timeProvider,
        statsRepository,
        userPropertiesService,
        CoroutineScope(coroutineDispatchers.background()),
        crashHandler,
        anrHandler,
        sendErrors,
        appLifecycleLogger,
        consentRepository,
        adBufferServiceFactory,
        remoteConfigRepository,
        waterfallCache,
        xIfaProvider,
        localLogsService,
        debuggingSuiteRepository,
        appDetails,
        testDeviceSettingsRepository,
        gestureDetector,
        dataStore,
        globalStatService,
    )

    // Non-blocking: it launches and returns. When the plan request fails, only
    // `initCallback.onError` is called. When it succeeds, `initCallback.onSuccess` is called and
    // later `mediationCallback.onSuccess` is called.
    fun initialize(
        initSettings: InitSettings,
        initCallback: InitCallback,
        mediationCallback: MediationCallback,
    ) {
        coroutineScope.launch {
            // Runs before every other step, so the crash handler and ANR check are already
            // installed for the rest of startup when their toggles are on.
            enableErrorTracking()
            subscribeToLifecycle()
            setAppDetails(appDetails)
            // Settings-supplied consent and user properties are stored before the request is
            // built; a null value skips its save.
            saveConsentInformation(initSettings.consentInformation)
            saveUserProperties(initSettings.userProperties)
            val request = initializationRequestFactory.create(initSettings)
            // `requestInitialization` collapses every repository failure into
            // `InitResult.Error.RequestFailed`, so `initCallback` never sees the underlying cause.
            when (val result = requestInitialization(request)) {
                is Either.Error -> {
                    logInitializationFailure()
                    reportInitError(result.error)
                    initCallback.onError(result.error)
                }

                is Either.Success -> {
                    val initResponse = result.value
                    // Runs before `initCallback.onSuccess`, so session ids, stats params and
                    // remote config from the plan are stored by the time the app is told startup
                    // succeeded.
                    reportInitialization(initResponse)
                    writeLocalLogs(initResponse)
                    startDebuggerSuite(initResponse)
                    prefetchAdBuffer(initSettings, initResponse.bufferConfiguration)
                    logInitSuccess()
                    // Called before the networks are pre-initialized, so the app is not held up by
                    // slow adapters; their outcome arrives afterwards through `mediationCallback`.
                    initCallback.onSuccess()
                    val networkResults = preInitializeNetworks(initResponse)
                    // Each result becomes one string, e.g. a failure named "A" whose error message
                    // is "timeout" gives "A failed with error timeout".
                    mediationCallback.onSuccess(networkResults.map { toLogMessage(it) })
                }
            }
        }
    }

    // `awaitAll` returns results in the same order as `plan.networks`, and an empty list gives an
    // empty result. `coroutineScope` does not return until every child is done; if one child
    // throws, its siblings are cancelled and the exception propagates.
    private suspend fun preInitializeNetworks(result: NetworkInitPlan): List<NetworkInitResult> = coroutineScope {
        result.networks.map { initItem -> async { initializeNetwork(initItem) } }.awaitAll()
    }

    internal suspend fun startDebuggerSuite(result: NetworkInitPlan) {
        // With the toggle off, nothing is recorded and no gesture detection starts.
        if (!isDebuggerSuiteEnabled) return
        debuggingSuiteRepository.setInitializationResult(success(result))
        logInAppTestingNetwork()
        // Shake detection starts only when both `testDeviceSettingsRepository.type()` is true and
        // the shake toggle is on.
        if (testDeviceSettingsRepository.type() && XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled) {
            gestureDetector.start(activityWeakReference)
        }
    }

    internal suspend fun saveConsentInformation(consentInformation: ConsentInformation?) {
        // A null value leaves previously stored consent untouched.
        consentInformation?.let { consentRepository.save(it) }
    }

    internal suspend fun initializeNetwork(initItem: NetworkInitItem): NetworkInitResult {
        // The start time taken here is what `preInitializeNetwork` subtracts to log the elapsed
        // milliseconds.
        return preInitializeNetwork(initItem, timeProvider.millis())
    }

    internal suspend fun reportInitialization(result: NetworkInitPlan) {
        // The following saves write the plan's session, ids and stats parameters into the shared
        // `SessionParamsRepository`.
        sessionManager.updateGlobalSessionData(result.globalSessionData)
        SessionParamsRepository.run {
            save(result.sessionId)
            save(SessionIds(result.parentSessionId, result.loadId, result.auctionId))
            save(StatsParams.StatsParamsFactory.fromStats(result.stats))
            setStatAbandonMediation(result.statsAbandonMediationResult)
            // Custom data, when present, is both set as stats custom data and saved.
            result.csatCustomData?.let {
                setStatsCustomData(it)
                save(it)
            }
            // A/B tests are saved only when the `sendABTestsInErrors` toggle is on.
            if (XMediatorToggles.sendABTestsInErrors) save(result.abTests)
        }
        statsRepository.updateWithDefaultValues()
        remoteConfigRepository.save(result.remoteConfig)
        // The log config is saved before `applyStoredSettings`, so the remote appender picks up
        // the config just stored.
        result.remoteConfig.logConfig?.let {
            XMediatorLocator.logConfigRepository.save(it)
            XMediatorLocator.remoteAppenderWrapper.applyStoredSettings()
        }
        // Runs after `initialize` saved the settings' consent, so a non-null server value is the
        // last one written.
        result.consentInformation?.let { consentRepository.save(it) }

        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clear()
        }
    }

    // Read on each access, so a toggle change applies at the next check.
    private val isDebuggerSuiteEnabled: Boolean
        get() = XMediatorToggles.isDebuggerSuiteEnabled

    internal fun setAppDetails(details: AppDetails) {
        if (isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setAppDetails(details)
        }
    }

    internal suspend fun writeLocalLogs(result: NetworkInitPlan) {
        localLogsService.write(result)
    }

    internal fun reportInitError(error: InitResult.Error) {
        // With the toggle off, the error reaches only `initCallback`.
        if (isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setInitializationResult(error(error))
        }
    }

    private val networkInitCategory: Category
        get() = Category.initialization

    internal fun logInitializationFailure() {
        Log.e("[WeldeDor]", "X3M SDK initialization failure.")
    }

    // The installation id is fetched only when the message toggle is on, so the suspend lookup is
    // skipped otherwise.
    internal suspend fun logInitSuccess() {
        if (XMediatorToggles.initMessageLogEnabled) {
            Log.i("[WeldeDor]", "X3M SDK initialization success.")

            val xIfa = xIfaProvider.get()

            Log.i("[WeldeDor]", "Xifa: $xIfa")
        }
    }

    internal fun enableErrorTracking() {
        val crashTrackingEnabled = XMediatorToggles.crashTrackingEnabled
        val anrTrackingEnabled = XMediatorToggles.anrTrackingEnabled

        if (crashTrackingEnabled) {
            crashHandler.apply {
                // The existing default handler is read before the replacement is installed;
                // reversing these two lines would store this handler as its own predecessor.
                previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(this)
            }
            // Launched separately so that starting the detector does not block the rest of this
            // non-suspending method.
            coroutineScope.launch { TotalCrashDetector().start(XMediatorLocator.insightsDependencies) }
            XMediatorLogger.info(networkInitCategory) { "Crash handler enabled" }
        }

        // The initial delay of 0 runs the first ANR check immediately.
        if (anrTrackingEnabled) {
            // Runs the ANR check every 500 ms
            anrHandler.executor.scheduleAtFixedRate(anrHandler.checkTask, 0L, 500L, TimeUnit.MILLISECONDS)
        }

        // Errors are sent only when at least one kind of tracking is enabled.
        if (crashTrackingEnabled || anrTrackingEnabled) {
            sendErrors.send()
        }
    }

    internal suspend fun subscribeToLifecycle() {
        appLifecycleLogger.subscribeToLifecycleEvents()
    }

    // The original failure appears only in the warning log; a success passes the plan through
    // unchanged.
    internal suspend fun requestInitialization(request: InitRequest): Either<InitResult.Error, NetworkInitPlan> {
        XMediatorLogger.debug(networkInitCategory) { "Requesting initialization: $request" }
        return when (val result = initializationRepository.getNetworkSettings(request)) {
            is Either.Error -> {
                XMediatorLogger.warning(networkInitCategory) {
                    "Initialization request failed: ${result.error}"
                }
                error(InitResult.Error.RequestFailed)
            }

            is Either.Success -> success(result.value)
        }
    }

    // Prefetching needs the toggle on and a non-null configuration with at least one buffer. The
    // service is still created whenever the toggle is on, even if no prefetch follows.
    internal fun prefetchAdBuffer(initSettings: InitSettings, bufferConfiguration: BufferConfiguration?) {
        if (XMediatorToggles.isBufferEnabled) {
            val service = adBufferServiceFactory.create()
            bufferConfiguration
                ?.takeIf { it.buffers.isNotEmpty() }
                ?.let { configuration ->
                    service.prefetchAllFormats(
                        initSettings.test,
                        initSettings.verbose,
                        activityWeakReference,
                        configuration,
                    )
                }
        }
    }

    // The `when` is exhaustive over `Success` and `Failure`, so each result maps to exactly one
    // message.
    internal fun toLogMessage(result: NetworkInitResult): String {
        return when (result) {
            is NetworkInitResult.Success -> "${result.name} success"
            is NetworkInitResult.Failure -> "${result.name} failed with error ${result.error.message}"
        }
    }

    // Runs a `ParallelNetworkInitializer` for the plan inside a child scope; the call does not
    // return until that scope's children finish.
    internal suspend fun initializeInScope(plan: NetworkInitPlan): MediationResult = coroutineScope {
        ParallelNetworkInitializer(this@SdkInitializer, plan)(this)
    }

    // An unknown classname becomes this network's failure result rather than an exception, so one
    // missing adapter does not stop the others in `preInitializeNetworks`.
    suspend fun preInitializeNetwork(initItem: NetworkInitItem, startTime: Long): NetworkInitResult {
        val initResult = when (val network = mediationNetworkWrapperProvider.getNetwork(initItem.classname)) {
            is Either.Error -> error(network.error)
            is Either.Success -> network.value.preInitialize(
                initItem.toX3MNetworkItem(),
                application,
                activityWeakReference,
            )
        }
        // The result is keyed by `networkId`. The logged time is now minus `startTime`, e.g. a
        // start of 1000 and a finish of 1250 logs 250 ms.
        val result = NetworkInitResult.create(initItem.networkId, initResult)
        XMediatorLogger.debug(networkInitCategory) {
            "Pre-initializing network: ${result.name} -> ${timeProvider.millis() - startTime} ms"
        }
        return result
    }

    // A null value skips the save.
    internal fun saveUserProperties(properties: UserProperties?) {
        properties?.let {
            userPropertiesService.save(it)
        }
    }

    // Logs only when the selected-network use case returns a non-null network.
    suspend fun logInAppTestingNetwork() {
        XMediatorLocator.selectedNetworkUseCase
            .execute()
            ?.let { network ->
                XMediatorLogger.info(Category.debuggingSuite) {
                    "In-App testing enabled with network: $network"
                }
            }
    }
}
