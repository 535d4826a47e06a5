/*
 * Builds the two request bodies of one placement: buildPlacementRequestResult for a new waterfall
 * request, and buildAdRequestResult for a request tied to an earlier LoadResult. Both take the
 * session id from SessionParamsRepository and combine the constructor's fixed values with device
 * info, user properties, consent and overrides. Only the placement request carries bannerSize, app
 * status and an instance placement id. Only the ad request carries the load result and the ad
 * opportunity. Each build suspends while the providers are read.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Holds one placement's fixed settings. Device info, user properties, app status, consent and
 * overrides are re-read on every build, so each result reflects the state at build time.
 */
internal class PlacementRequestFactory(
    private val placementId: String,
    val adType: AdType,
    private val useCache: Boolean,
    private val isTestMode: Boolean,
    private val appDetails: AppDetails,
    val deviceProvider: IdentifiersProvider,
    statsRepository: StatsRepository,
    private val userPropertiesService: SessionProvider,
    val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size?,
    val consentRepository: ConsentService,
    val globalStatsReporter: UsageStatsRepository,
) {
    /**
     * Refers to the SessionParamsRepository object itself rather than to a new instance, so every
     * factory reads from the same session id source.
     */
    private val sessionParamsRepository = SessionParamsRepository

    /**
     * The placementId parameter shadows the property, so this.placementId supplies placementId
     * while the parameter supplies instanceIdPlacement; swapping them mixes up the two ids.
     */
    suspend fun buildPlacementRequestResult(
        placementId: String?,
        loadOptions: LoadOptions,
        customProperties: CustomProperties,
        initParams: Map<String, Any?>,
    ): PlacementRequestResult =
        PlacementRequestResult(
            sessionId = sessionParamsRepository.sessionId(),
            useCache = useCache,
            isTestMode = isTestMode,
            adType = adType,
            placementId = this.placementId,
            instanceIdPlacement = placementId,
            options = customProperties,
            loadOptions = loadOptions,
            initParams = initParams,
            bannerSize = bannerSize,
            appDetails = appDetails,
            deviceInfo = deviceProvider.get(),
            userProperties = userPropertiesService.get(),
            appStatus = appStatusProvider.get(),
            consentState = consentRepository.get(),
            xmOverrides = globalStatsReporter.xmOverrides(),
        )

    /**
     * Unlike the placement build, placementId here is the constructor's value. requestId comes
     * from the load result, and the consent state is reported as acIds.
     */
    suspend fun buildAdRequestResult(
        loadResult: LoadResult,
        adOpportunity: AdOpportunity,
        loadOptions: LoadOptions,
        customProperties: CustomProperties,
        initParams: Map<String, Any?>,
    ): AdRequestResult =
        AdRequestResult(
            sessionId = sessionParamsRepository.sessionId(),
            adOpportunityId = adOpportunity,
            deviceInfo = deviceProvider.get(),
            appDetails = appDetails,
            useCache = useCache,
            isTestMode = isTestMode,
            adType = adType,
            placementId = placementId,
            loadResult = loadResult,
            options = customProperties,
            userProperties = userPropertiesService.get(),
            xmOverrides = globalStatsReporter.xmOverrides(),
            acIds = consentRepository.get(),
            requestId = loadResult.requestId(),
            loadOptions = loadOptions,
            initParams = initParams,
        )
}
