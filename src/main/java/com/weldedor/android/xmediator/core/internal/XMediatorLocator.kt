/*
 * Acts as a process-wide service locator that holds the host app's state and hands out fully wired
 * ad, initialization and debugging-suite objects. `initialize` stores the application, app key,
 * mediation key and HTTP client. Most collaborators are then built lazily, on first access, from
 * those values, and each is reused for the rest of the process. The factory methods build a fresh
 * graph per ad (id, logger, event tracker, latency tracker, loader) on top of those shared
 * singletons. The order of calls matters: `initialize` must run before any ad, initializer or
 * report is created, and `registerActivity` must run before `createWaterfallLoader` reads
 * `activityProvider`.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.NetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivityLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Kotlin `by lazy` defaults to synchronized initialization, so each lazy below is built at most
 * once per process, on the first thread that reads it. Declaration order does not matter between
 * lazies, because a dependency declared further down is resolved when it is first read.
 */
object XMediatorLocator {

    /**
     * Null until `initialize` assigns it; only reads through `application` check it.
     */
    private var currentApplication: Application? = null

    /**
     * `checkNotNull` throws IllegalStateException with this message when the value is read before
     * `initialize`. Every lazy that touches `application` therefore fails the same way if it is
     * forced too early.
     */
    val application: Application
        get() = checkNotNull(currentApplication) {
            "Application should not be null. Make sure to call XMediator.initialize() before requesting any ads."
        }

    /**
     * `lateinit`: reading it before `initialize` throws UninitializedPropertyAccessException.
     * `isInitialized` reports whether it has been set.
     */
    lateinit var appKey: String

    /**
     * May stay null; it is forwarded unchanged into `appDetails`.
     */
    private var mediationKey: String? = null

    /**
     * Only `retrofit` reads this client, after wrapping it with the SDK's interceptors.
     */
    private lateinit var okHttpClient: OkHttpClient

    /**
     * Assigned inside `initialize`. `appDetails` and `networkStatusMapper` read it, so neither may
     * be forced before `initialize` has run.
     */
    private lateinit var adaptersVersionProvider: AdaptersVersionProvider

    /**
     * Replaced on every `registerActivity` call. `createWaterfallLoader` reads it, so an activity
     * must have been registered first.
     */
    internal lateinit var activityProvider: ToggleableActivityProvider

    /**
     * Builds its own new OkHttpClient, so image downloads do not go through the client or
     * interceptors given to `initialize`.
     */
    internal val imageDownloader: ImageDownloader by lazy {
        OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository)
    }

    internal val logDispatcher: LogDispatcher by lazy {
        LogDispatcher(ConsoleLogSink, componentLogger)
    }

    internal val sessionStore: SessionStore by lazy { InMemorySessionStore() }

    /**
     * Wraps the shared `sessionStore`, so every consumer of `sessionProvider` sees the same
     * session data.
     */
    internal val sessionProvider: SessionProvider by lazy { SessionProvider(sessionStore) }

    internal val componentLogger: ComponentLogger by lazy { DefaultComponentLogger(0) }

    /**
     * One instance feeds `consentService`, `consentStatusProvider` and the debugging-suite consent
     * screens, so they all read consent through the same source.
     */
    internal val consentDataSource: ConsentDataSource by lazy {
        ConsentDataSource(
            application,
            ConsentPreferencesReader(application),
            ConsentStringDecoder(),
            ConsentFieldMapper()
        )
    }

    internal val consentService: ConsentService by lazy {
        ConsentService(application, componentLogger, consentDataSource)
    }

    internal val consentStatusProvider: ConsentStatusProvider by lazy {
        ConsentStatusProvider(consentDataSource, consentService)
    }

    /**
     * The package name is used both for package-manager lookups and as `bundle_id` in the remote
     * log metadata.
     */
    private val bundleId: String by lazy { application.packageName }

    /**
     * Yields "" when `versionName` is null or when the lookup throws for any reason.
     */
    internal val packageVersion: String by lazy {
        try {
            application.packageManager
                .getPackageInfo(bundleId, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Falls back to 0L if the package lookup throws.
     */
    private val packageVersionCode: Long by lazy {
        try {
            application.packageManager.getPackageInfo(bundleId, 0).longVersionCode
        } catch (e: Exception) {
            0L
        }
    }

    private val appName: String by lazy { application.applicationInfo.loadLabel(application.packageManager).toString() }

    /**
     * Built once from the values present at first access, so a later change to the mediation key
     * or to the adapter versions does not reach it. It needs `appKey` and
     * `adaptersVersionProvider`, and therefore a completed `initialize`.
     */
    internal val appDetails: AppDetails by lazy {
        AppDetails(
            appKey,
            bundleId,
            packageVersion,
            mediationKey,
            adaptersVersionProvider.versions(),
            packageVersionCode,
            appName
        )
    }

    /**
     * Depends on `debugModeRepository`, which is declared below; the lazy resolves it when first
     * read.
     */
    internal val debugModeService: DebugModeService by lazy {
        DefaultDebugModeService(debugModeRepository)
    }

    internal val debugModeRepository: DebugModeRepository by lazy {
        DataStoreDebugModeRepository(preferencesStore(application))
    }

    internal val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(preferencesStore(application))
    }

    internal val coroutineDispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }

    /**
     * Reading this forces `appStateMonitor`. It also builds its own `CoroutineDispatchers` instead
     * of reusing `coroutineDispatchers`.
     */
    internal val devicePropertiesProvider: DevicePropertiesProvider by lazy {
        val monitor = appStateMonitor
        val context = CoroutineDispatchers().background()
        DevicePropertiesProvider(context, null, monitor)
    }

    /**
     * `clockTimeProvider` and `timeProvider` are the two time sources that `latencyTimeProvider()`
     * chooses between.
     */
    internal val clockTimeProvider: ClockTimeProvider by lazy { ClockTimeProvider() }

    private val timeProvider: SystemTimeProvider by lazy { SystemTimeProvider() }

    internal val errorReportStore: ErrorReportStore by lazy {
        ErrorReportStore(application, clockTimeProvider)
    }

    /**
     * Uses `errorReportBuilder`, which is declared further down; it is resolved lazily on first
     * read.
     */
    private val errorReportCounter: ErrorReportCounter by lazy {
        ErrorReportCounter(application, preferencesStore(application), errorReportBuilder)
    }

    private val stackTraceInspector: StackTraceInspector by lazy { StackTraceInspector() }

    /**
     * A single filter is shared by `crashMonitor` and `anrMonitor`, so crashes and ANRs are
     * screened the same way.
     */
    private val sdkErrorFilter: SdkErrorFilter by lazy { SdkErrorFilter(stackTraceInspector) }

    private val errorReportEnricher: ErrorReportEnricher by lazy { ErrorReportEnricher(identifiersProvider) }

    private val errorReportBuilder: CrashReportFactory by lazy { CrashReportFactory(clockTimeProvider) }

    /**
     * Used only by the `ErrorReporter` that `createInitializer` builds. `CoroutineScope(...)` adds
     * a Job when the given context has none.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(CoroutineDispatchers().background())
    }

    /**
     * Crash and ANR handlers both build reports with `errorReportBuilder` and write them to the
     * same `errorReportStore`.
     */
    private val crashMonitor: CrashMonitor by lazy {
        CrashMonitor(CrashReportHandler(errorReportBuilder, errorReportStore), sdkErrorFilter)
    }

    private val anrMonitor: AnrMonitor by lazy {
        AnrMonitor(application, sdkErrorFilter, AnrReportHandler(errorReportBuilder, errorReportStore))
    }

    internal val insightsDependencies: InsightsDependencies by lazy {
        InsightsDependencies(DataStoreCrashRepository(preferencesStore(application), clockTimeProvider))
    }

    internal val logConfigRepository: LogConfigRepository by lazy { LogConfigRepository(application) }

    /**
     * Every remote log line carries the app key and bundle id.
     */
    internal val remoteAppenderWrapper: RemoteAppenderWrapper by lazy {
        // The metadata is set once, when the wrapper is first built, so `appKey` and `application`
        // must already be set at that point. `initialize` forces this lazy only after assigning
        // both.
        RemoteAppenderWrapper(logConfigRepository).apply {
            setMetadata(Metadata(mapOf("app_key" to appKey, "bundle_id" to bundleId)))
        }
    }

    /**
     * A single manager is shared by every AppBidder and every AdapterLoaderFactory. The time
     * source it gets from `latencyTimeProvider()` is fixed when it is built and does not follow
     * later toggle changes.
     */
    private val signalsCollector: InitializableNetworkManager by lazy {
        val cache = InitializableNetworkProvider()
        InitializableNetworkManager(
            cache,
            MediationNetworkWrapperFactory(
                coroutineDispatchers,
                devicePropertiesProvider,
                consentService,
                latencyTimeProvider(),
                installationIdRepository
            )
        )
    }

    /**
     * The base URL comes from `getHost()` once, at first use; a host change after that does not
     * reach this instance. The client is the one passed to `initialize` plus the auth, retry and
     * signature interceptors.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(getHost())
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .client(
                addInterceptors(
                    okHttpClient,
                    listOf<Interceptor>(
                        AuthInterceptor(),
                        RetryInterceptor(),
                        SignatureInterceptor(
                            appKey,
                            installationIdRepository,
                            sessionProvider,
                            identifiersProvider
                        )
                    )
                )
            )
            .build()
    }

    /**
     * All four API proxies come from the one `retrofit`, so they share its host, client and
     * interceptors.
     */
    private val initializationApi: InitializationApi by lazy {
        retrofit.create(InitializationApi::class.java)
    }

    private val waterfallApi: WaterfallApi by lazy {
        retrofit.create(WaterfallApi::class.java)
    }

    private val notifierApi: NotifierApi by lazy {
        retrofit.create(NotifierApi::class.java)
    }

    private val errorReportsApi: ErrorReportApi by lazy {
        retrofit.create(ErrorReportApi::class.java)
    }

    internal val installationIdRepository: InstallationIdRepository by lazy {
        DataStoreInstallationIdRepository(preferencesStore(application))
    }

    private val jsonSerializer: JsonSerializer by lazy { GsonJsonSerializer() }

    private val initializationRepository: InitializationRepository by lazy {
        InitializationRepository(initializationApi, InitializationCache(application), jsonSerializer)
    }

    /**
     * Circuit breaker state is kept in `settingsStore`, while its configuration is kept in
     * `preferencesStore` through `circuitBreakerConfigRepository`.
     */
    private val circuitBreakerStateRepository: CircuitBreakerStateRepository by lazy {
        DataStoreCircuitBreakerStateRepository(settingsStore(application), jsonSerializer)
    }

    internal val circuitBreakerConfigRepository: CircuitBreakerConfigRepository by lazy {
        DataStoreCircuitBreakerConfigRepository(preferencesStore(application))
    }

    /**
     * Read once; a configuration stored later in the process is not seen through this property.
     */
    private val circuitBreakerConfig: CircuitBreakerConfig? by lazy {
        circuitBreakerConfigRepository.getConfig()
    }

    private val waterfallService: WaterfallService by lazy { ApiWaterfallService(waterfallApi) }

    // Only available when a circuit breaker configuration has been stored.
    private val circuitBreakerWaterfallService: WaterfallService? by lazy {
        // Whatever `circuitBreakerConfig` held at first access decides this value for the rest of
        // the process. If it was null then, this stays null.
        val config = circuitBreakerConfig
        if (config != null) {
            ApiWaterfallService(
                CircuitBreakerWaterfallApi(waterfallApi, circuitBreakerStateRepository, coroutineDispatchers, config)
            )
        } else {
            null
        }
    }

    /**
     * Shared by every EventTracker that `createAdEventTracker` returns.
     */
    private val notifierService: NotifierService by lazy {
        ApiNotifierService(notifierApi, TaskScheduler())
    }

    internal val identifiersProvider: IdentifiersProvider by lazy {
        DefaultIdentifiersProvider(installationIdRepository, consentFlagsProvider)
    }

    private val appStatusProvider: AppStatusProvider by lazy {
        DefaultAppStatusProvider(devicePropertiesProvider)
    }

    internal val fullscreenAdPresenter: FullscreenAdPresenter by lazy {
        FullscreenAdPresenter(coroutineDispatchers, application, AdFormatResolver())
    }

    /**
     * Builds its own SystemTimeProvider and TaskScheduler instead of reusing `timeProvider`.
     */
    internal val appStateMonitor: AppStateMonitor by lazy {
        AppStateMonitor(TaskScheduler(), SystemTimeProvider(), AppVisibilityState(), coroutineDispatchers)
    }

    internal val placementRegistry: PlacementRegistry by lazy { PlacementRegistry() }

    internal val mediationHandler: MediationHandler by lazy { MediationHandler(PartnersHolder()) }

    /**
     * Not lazy: it is created when the object is first loaded. It is shared by
     * `debuggingRepository`, `networkStatusService` and each NetworksConsentService, so all of
     * them see the same network list.
     */
    private val inMemoryNetworkRepository = InMemoryNetworkRepository()

    private val gestureDetector: GestureDetector by lazy { OneShakeDetector(application) }

    internal val debuggingRepository: DebuggingSuiteRepository by lazy {
        DebuggingSuiteRepositoryDefault(inMemoryNetworkRepository)
    }

    private val eventViewerRepository: InMemoryEventViewerRepository by lazy {
        InMemoryEventViewerRepository()
    }

    /**
     * Shared by the in-app testing and main-menu view models, so both read the selected network
     * the same way.
     */
    internal val selectedNetworkUseCase: GetSelectedNetwork by lazy {
        GetSelectedNetwork(
            debuggingRepository,
            selectedNetworkRepository,
            networkStatusService
        )
    }

    internal val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(
            inMemoryNetworkRepository,
            networkStatusMapper,
            CoroutineDispatchers()
        )
    }

    private val usageStatsRepository: UsageStatsRepository by lazy {
        UsageStatsRepository(clockTimeProvider, preferencesStore(application), appStateMonitor, coroutineDispatchers)
    }

    private val consentFlagsProvider: ConsentFlagsProvider by lazy {
        DefaultConsentFlagsProvider(consentService)
    }

    /**
     * Wraps the reflection-based mapper and two extra status providers in a caching mapper. All
     * four share one `CoroutineDispatchers` instance. Building it reads `adaptersVersionProvider`,
     * so it needs `initialize`.
     */
    private val networkStatusMapper: NetworkStatusMapperService by lazy {

        val coroutine = CoroutineDispatchers()

        val reflectionMapper = ReflectionNetworkStatusMapperService(
            adaptersVersionProvider = adaptersVersionProvider,
            coroutineDispatchers = coroutine,
        )

        val metaViaAdMobNetworkStatusProvider = MetaViaAdMobNetworkStatusProvider(
            coroutineDispatchers = coroutine
        )

        val heliumAdaptersNetworkStatusProvider = HeliumAdaptersNetworkStatusProvider(
            coroutineDispatchers = coroutine
        )

        CacheNetworkStatusMapperService(
            delegate = reflectionMapper,
            providers = listOf<NetworkStatusProvider>(
                metaViaAdMobNetworkStatusProvider,
                heliumAdaptersNetworkStatusProvider
            ),
            coroutineDispatchers = coroutine
        )
    }

    /**
     * Turns true as soon as `initialize` assigns `appKey`, which happens before the client and
     * adapter versions are set. While `initialize` is still running it can therefore already be
     * true.
     */
    val isInitialized: Boolean
        get() = ::appKey.isInitialized

    internal fun getHost(): String = HostSupplier.getHost()

    // Time source for latency measurements; the clock-based provider is used while the latency fix is disabled.
    internal fun latencyTimeProvider(): TimeProvider =
        if (XMediatorToggles.isLatencyFixDisabled) clockTimeProvider else timeProvider

    /**
     * The four assignments come first so that the lazies forced afterwards (`appStateMonitor`,
     * `devicePropertiesProvider`, `remoteAppenderWrapper`) find `application` and `appKey` already
     * set. Calling it again overwrites the fields but does not rebuild lazies that were already
     * created.
     */
    internal fun initialize(
        application: Application,
        appKey: String,
        mediationKey: String?,
        okHttpClient: OkHttpClient
    ) {
        currentApplication = application
        this.appKey = appKey
        this.mediationKey = mediationKey
        this.okHttpClient = okHttpClient
        // Forces `appStateMonitor` into existence and registers it with RuntimeState before any
        // device-property collection.
        RuntimeState.setAppStateMonitor(appStateMonitor)
        if (XMediatorToggles.devicePropertiesEnabled) {
            devicePropertiesProvider.collect(application)
        }
        // Built from the application context. `preload` runs only when the toggle allows it, and
        // the provider is assigned either way.
        val provider = AdaptersVersionProvider(application.applicationContext)
        if (XMediatorToggles.adapterVersionsEnabled) {
            provider.preload()
        }
        adaptersVersionProvider = provider
        if (!XMediatorToggles.isRemoteLoggingDisabled) {
            // `applyStoredSettings` runs on the wrapper before it is added as an appender.
            // Building the wrapper here reads `appKey` and `bundleId`, both available by now.
            XMediatorLogger.addAppender(remoteAppenderWrapper.apply { applyStoredSettings() })
        }
    }

    /**
     * Each call registers both top-activity callbacks for the given activity and replaces
     * `activityProvider` with a new provider rooted at that activity.
     */
    internal fun registerActivity(activity: Activity) {
        TopActivityLifecycleCallbacks.registerWith(activity)
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        activityProvider = ToggleableActivityProvider(
            DefaultActivityProvider(activity),
            TopActivityProvider(),
            TopActivitiesProvider()
        )
    }

    internal fun createBanner(
        context: Context,
        placementId: String,
        bannerSize: Banner.Size,
        test: Boolean,
        verbose: Boolean
    ): Banner {
        // The cast applies to `applicationContext`, so any context whose application context is an
        // Application passes. Otherwise `error` throws IllegalStateException.
        val application = context.applicationContext as? Application
            ?: error("XMediator Banner context must be an Activity or Application!")
        // Holds null when the context is not an Activity. Downstream users receive the reference
        // either way.
        val activityWeakReference = WeakReference<Activity>(context as? Activity)
        // One short id ties together the logger, event tracker, waterfall loader, app bidder and
        // banner of this ad instance.
        val uuid = UUID.randomUUID().short()
        val adType = AdType.BANNER
        val logger = AdTypeLogger(adType.longName, uuid)
        val adEventTracker = createAdEventTracker(placementId, adType, uuid)
        // With the toggle set, retries are disabled; otherwise the backoff comes from
        // RuntimeState.
        val backoffStrategy: RetryLoadConfiguration = if (XMediatorToggles.bannerExponentialBackoffDisabled) {
            RetryLoadConfiguration.Disabled
        } else {
            RuntimeState.exponentialBackoff()
        }
        val bannerViewFactory = EmbeddableInflater(context.applicationContext, bannerSize)
        // The ad's event tracker is passed as the load-result notifier. The waterfall factory is
        // left to its default, which `createWaterfallLoader` evaluates at call time.
        val waterfallLoader = createWaterfallLoader(
            placementId,
            adType,
            uuid,
            test,
            verbose,
            activityWeakReference,
            bannerSize,
            adEventTracker
        )
        val eventDispatcher = BannerLifecycleHandler()
        // The app bidder is asked for the phone size unless real banner sizes are enabled.
        val appBidderSize: Banner.Size = if (!XMediatorToggles.bannerAppBidderSizeEnabled) {
            Banner.Size.Phone
        } else {
            bannerSize
        }
        // Builds the app bidder directly rather than through `createAppBidder`, because that
        // helper only picks interstitial or rewarded factories.
        val appBidder = AppBidder.create(
            placementId,
            BannerAppBidderRequestFactory(appBidderSize),
            BannerAppBidderResponseMapper(),
            signalsCollector,
            consentService,
            latencyTimeProvider(),
            application,
            activityWeakReference,
            uuid
        )
        // `latencyTimeProvider` is called per use, so each collaborator gets the time source
        // chosen by the toggle at this moment.
        val latencyTracker = LoadLatencyTracker(adEventTracker, latencyTimeProvider())
        // Auto refresh is disabled here. The latency tracker is passed as the ad notifier
        // provider, and the event tracker as the notifier service.
        return Banner(
            placementId,
            uuid,
            bannerViewFactory,
            waterfallLoader,
            AutoRefreshTime.Disabled,
            eventDispatcher,
            coroutineDispatchers,
            appBidder,
            backoffStrategy,
            adNotifierProvider = latencyTracker,
            logger = logger,
            notifierService = adEventTracker
        )
    }

    /**
     * Unlike `createBanner`, this does not require an Application context; only the optional
     * Activity is kept, weakly.
     */
    internal fun createRewarded(context: Context, placementId: String, test: Boolean, verbose: Boolean): Rewarded {
        val adType = AdType.REWARDED
        val activityWeakReference = WeakReference<Activity>(context as? Activity)
        val uuid = UUID.randomUUID().short()
        val logger = AdTypeLogger(adType.longName, uuid)
        val adEventTracker = createAdEventTracker(placementId, adType, uuid)
        val latencyTracker = LoadLatencyTracker(adEventTracker, latencyTimeProvider())
        // Every fullscreen loader receives the one shared `fullscreenAdPresenter`.
        val loader = FullscreenAdLoader(
            placementId,
            uuid,
            adType,
            activityWeakReference,
            test,
            verbose,
            fullscreenAdPresenter
        )
        // The controller receives both the raw event tracker and the latency tracker that wraps
        // it, together with the loader built above.
        val controller = FullscreenAdController(
            uuid,
            placementId,
            adType,
            coroutineDispatchers,
            logger,
            latencyTracker,
            loader,
            adEventTracker
        )
        return Rewarded(controller)
    }

    /**
     * Wires the same graph as `createRewarded`. Only the ad type and the returned wrapper differ.
     */
    internal fun createInterstitial(
        context: Context,
        placementId: String,
        test: Boolean,
        verbose: Boolean
    ): Interstitial {
        val adType = AdType.INTERSTITIAL
        val activityWeakReference = WeakReference<Activity>(context as? Activity)
        val uuid = UUID.randomUUID().short()
        val logger = AdTypeLogger(adType.longName, uuid)
        val adEventTracker = createAdEventTracker(placementId, adType, uuid)
        val latencyTracker = LoadLatencyTracker(adEventTracker, latencyTimeProvider())
        val loader = FullscreenAdLoader(
            placementId,
            uuid,
            adType,
            activityWeakReference,
            test,
            verbose,
            fullscreenAdPresenter
        )
        val controller = FullscreenAdController(
            uuid,
            placementId,
            adType,
            coroutineDispatchers,
            logger,
            latencyTracker,
            loader,
            adEventTracker
        )
        return Interstitial(controller)
    }

    /**
     * Any ad type other than INTERSTITIAL gets the rewarded factory and mapper. For example,
     * REWARDED yields RewardedAppBidderRequestFactory and RewardedAppBidderResponseMapper, and
     * BANNER would get the same pair.
     */
    internal fun createAppBidder(
        placementId: String,
        adType: AdType,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String
    ): AppBidder {
        val requestFactory: AppBidderRequestFactory = if (adType == AdType.INTERSTITIAL) {
            InterstitialAppBidderRequestFactory()
        } else {
            RewardedAppBidderRequestFactory()
        }
        val responseMapper: AppBidderResponseMapper = if (adType == AdType.INTERSTITIAL) {
            InterstitialAppBidderResponseMapper()
        } else {
            RewardedAppBidderResponseMapper()
        }
        return AppBidder.create(
            placementId,
            requestFactory,
            responseMapper,
            signalsCollector,
            consentService,
            latencyTimeProvider(),
            application,
            activityWeakReference,
            uuid
        )
    }

    /**
     * Hands the initializer the shared singletons, including `appDetails`, which it forces here.
     * This call therefore requires `initialize` to have completed. The ErrorReporter is built new
     * on each call but shares the store, counter and scope.
     */
    internal fun createInitializer(activity: Activity, test: Boolean, verbose: Boolean): SdkInitializer {
        val application = activity.application
        val activityWeakReference = WeakReference(activity)
        return SdkInitializer(
            appStateMonitor,
            coroutineDispatchers,
            InitializationRequestFactory(
                test,
                verbose,
                appDetails,
                identifiersProvider,
                appStatusProvider,
                consentService,
                sessionProvider,
                appStateMonitor,
                usageStatsRepository
            ),
            signalsCollector,
            initializationRepository,
            application,
            activityWeakReference,
            latencyTimeProvider(),
            devicePropertiesProvider,
            sessionProvider,
            crashMonitor,
            anrMonitor,
            ErrorReporter(
                coroutineScope,
                errorReportStore,
                errorReportCounter,
                errorReportEnricher,
                errorReportsApi,
                appDetails,
                sessionProvider,
                identifiersProvider,
                appStatusProvider,
                test,
                verbose,
                consentService,
                usageStatsRepository
            ),
            AppLifecycleLogger(),
            consentService,
            fullscreenAdPresenter,
            circuitBreakerConfigRepository,
            circuitBreakerStateRepository,
            installationIdRepository,
            debugModeService,
            debuggingRepository,
            appDetails,
            debugModeRepository,
            gestureDetector,
            settingsStore(application),
            usageStatsRepository
        )
    }

    /**
     * Each call builds new payload factories and a new SaveViewerEvent. The notifier service and
     * the event-viewer repository are shared. `trackingEnabled` is read once, when the tracker is
     * created.
     */
    internal fun createAdEventTracker(placementId: String, adType: AdType, uuid: String?): EventTracker {
        val payloadFactory = AdPayloadFactory(
            adType,
            appDetails,
            sessionProvider,
            identifiersProvider,
            consentService,
            devicePropertiesProvider,
            usageStatsRepository
        )
        // RuntimeState itself is passed in, not a snapshot of it.
        val eventPayloadFactory = EventPayloadFactory(placementId, adType, appDetails, RuntimeState)
        val trackingEnabled = XMediatorToggles.trackingEnabled
        val saveViewerEvent = SaveViewerEvent(
            clockTimeProvider,
            eventViewerRepository,
            debugModeRepository,
            debuggingRepository
        )
        return EventTracker(payloadFactory, eventPayloadFactory, notifierService, saveViewerEvent, trackingEnabled, uuid)
    }

    /**
     * The default `waterfallLoadedFactory` is evaluated on each call that omits it, so the
     * `isAdRepository` toggle is read at call time. `activityProvider` must already be set through
     * `registerActivity`.
     */
    internal fun createWaterfallLoader(
        placementId: String,
        adType: AdType,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bannerSize: Banner.Size? = null,
        loadResultNotifier: AdLoadListener,
        waterfallLoadedFactory: WaterfallLoadedFactory = LoadTaskFactory(
            if (XMediatorToggles.isAdRepository) AdFormatResolver.resolve(adType, bannerSize) else AdFormatResolver.newCache(uuid)
        )
    ): WaterfallLoader {
        val requestFactory = PlacementRequestFactory(
            placementId,
            adType,
            verbose,
            test,
            appDetails,
            identifiersProvider,
            devicePropertiesProvider,
            sessionProvider,
            appStatusProvider,
            bannerSize,
            consentService,
            usageStatsRepository
        )
        // The circuit breaker service is used only when enabled and a configuration is stored.
        val service = if (XMediatorToggles.isCircuitBreakerEnabled && circuitBreakerConfigRepository.hasConfig()) {
            // The non-null assertion relies on `circuitBreakerWaterfallService` having found a
            // stored config when it was first built. It throws NullPointerException if that lazy
            // resolved to null.
            circuitBreakerWaterfallService!!
        } else {
            waterfallService
        }
        // `instanceCacheService` is resolved from the ad type and banner size on every call.
        // `latencyTimeProvider()` is evaluated separately for the loader and for the instance
        // resolver factory.
        return WaterfallLoader(
            placementId,
            requestFactory,
            service,
            coroutineDispatchers,
            latencyTimeProvider(),
            devicePropertiesProvider,
            uuid,
            loadResultNotifier,
            XMediatorToggles.isPopulateExtrasEnabled,
            adType,
            DIComponent.notifiedEcpmService,
            instanceResolverFactory = InstanceResolverFactory(
                AdapterLoaderFactory(
                    uuid,
                    application,
                    activityWeakReference,
                    adType,
                    bannerSize,
                    coroutineDispatchers,
                    signalsCollector,
                    activityProvider
                ),
                latencyTimeProvider(),
                uuid
            ),
            instanceCacheService = AdFormatResolver.resolve(adType, bannerSize),
            waterfallLoadedFactory = waterfallLoadedFactory
        )
    }

    /**
     * Before `initialize`, a not-initialized view model is returned, so opening this screen early
     * does not touch `application`.
     */
    internal fun createInAppNetworkTestingContract(): InAppNetworkTestingContract {

        return if (isInitialized) {
            InAppNetworkTestingViewModel(
                GetTestableNetworks(
                    debuggingRepository,
                    networkStatusService
                ),
                selectedNetworkUseCase,
                SaveSelectedNetwork(selectedNetworkRepository),
                ClearSelectedNetwork(selectedNetworkRepository),
            )
        } else {
            NotInitializedInAppNetworkTestingViewModel()
        }
    }

    /**
     * Falls back to `MainMenuNotInitialized` under the same rule as the other contract factories.
     */
    internal fun createMainMenuContract(): MainMenuContract {
        return if (isInitialized) {
            MainMenuViewModel(
                selectedNetworkUseCase,
                ClearSelectedNetwork(selectedNetworkRepository),
            )
        } else {
            MainMenuNotInitialized()
        }
    }

    /**
     * `GetAppInfo` reads `application`, so the initialized branch is taken only once
     * `isInitialized` is true.
     */
    internal fun createIntegrationReportContract(): IntegrationReportContract {

        return if (isInitialized) {

            IntegrationReportViewModel(
                GetAppInfo(
                    application.applicationContext,
                    debuggingRepository,
                    installationIdRepository,
                    logger = componentLogger
                ),
                GetNetworksInfo(
                    debuggingRepository,
                    networkStatusService
                )
            )
        } else {
            IntegrationReportNotInitialized()
        }
    }

    /**
     * There is no `isInitialized` check here. `consentDataSource` reads `application`, so the
     * first call must come after `initialize`, or the `application` getter throws.
     */
    internal fun createCmpVendorsViewModel(): CMPVendorsViewModel = CMPVendorsViewModel(
        GetNetworksConsent(
            NetworksConsentService(
                debuggingRepository,
                inMemoryNetworkRepository,
                consentDataSource
            )
        )
    )

    /**
     * Has the same `initialize` precondition as `createCmpVendorsViewModel`. A new
     * NetworksConsentService is built for each view model.
     */
    internal fun createPrivacySettingsViewModel(): PrivacySettingsViewModel = PrivacySettingsViewModel(
        GetConsent(
            debuggingRepository,
            componentLogger,
            consentDataSource
        ),
        GetNetworksConsent(
            NetworksConsentService(
                debuggingRepository,
                inMemoryNetworkRepository,
                consentDataSource
            )
        )
    )

    /**
     * Public, unlike the other factories. It only reads the in-memory event repository, so it does
     * not depend on `initialize`.
     */
    fun createEventViewerViewModel(): EventViewerViewModel = EventViewerViewModel(
        GetLatestEvents(eventViewerRepository)
    )

    /**
     * The detail view reads the same in-memory repository that every EventTracker's
     * SaveViewerEvent writes to.
     */
    internal fun createEventViewerDetailViewModel(placementId: String): EventViewerDetailViewModel =
        EventViewerDetailViewModel(placementId, GetPlacementDetails(eventViewerRepository))

}
