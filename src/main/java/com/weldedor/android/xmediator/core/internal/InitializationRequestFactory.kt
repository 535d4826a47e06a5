/*
 * Assembles the InitRequest from fixed flags, app details and the live providers, adding the
 * client version and placement ids from the given settings.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitSettings

/**
 * Every part is read when `create` runs, so the request carries the state of that moment.
 */
internal class InitializationRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val identifiersProvider: IdentifiersProvider,
    private val appStatusProvider: AppStatusProvider,
    private val consentService: ConsentService,
    private val sessionProvider: SessionProvider,
    private val appStateMonitor: AppStateMonitor,
    private val usageStatsRepository: UsageStatsRepository,
) {
    /**
     * Providers are awaited one after another in argument order. appKey is taken from appDetails,
     * which also goes whole into app. session comes from the state monitor, while userProperties
     * come from the session provider.
     */
    suspend fun create(settings: InitSettings): InitRequest =
        InitRequest(
            appKey = appDetails.appKey,
            test = test,
            verbose = verbose,
            clientVersion = settings.clientVersion,
            placementIds = settings.placementIds,
            app = appDetails,
            device = identifiersProvider.get(),
            appStatus = appStatusProvider.get(),
            consent = consentService.get(),
            session = appStateMonitor.sessionParams(),
            userProperties = sessionProvider.get(),
            usageStats = usageStatsRepository.xmOverrides(),
        )
}
