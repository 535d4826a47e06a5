/*
 * create is a suspend function that reads every context provider on each call. Two payloads built
 * from one load result can therefore carry different context if a provider's value changes between
 * calls.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Builds the notifier payload of one ad event. The ad event defaults to the load result's own;
 * the context (app, identifiers, user properties, consent, stats) is read at build time. The ad
 * space a banner was shown in goes with the custom properties.
 */
internal class AdPayloadFactory(
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val sessionProvider: SessionProvider,
    private val identifiersProvider: IdentifiersProvider,
    private val consentService: ConsentService,
    private val statsRepository: StatsRepository,
    private val usageStatsRepository: UsageStatsRepository,
) {
    /**
     * Everything after the load result is optional; each payload field built from an omitted
     * argument is null.
     */
    suspend fun create(
        loadResult: LoadResult,
        adEvent: AdEventSource.AdEvent? = null,
        metadata: EventMetadata? = null,
        showId: String? = null,
        adOpportunityReport: AdOpportunityReport? = null,
    ): AdPayload {
        // A given event takes precedence over the load result's matched source. When there is
        // neither, the instance id, network and ecpm are all null.
        val event = adEvent ?: loadResult.matchedSource
        // The Float ecpm is converted through its string form, so the Double keeps the short
        // decimal: 0.1f becomes 0.1 rather than 0.10000000149011612. Stats are looked up by the
        // load result's placement id.
        return AdPayload(
            loadResult = loadResult,
            adType = adType.value,
            placementId = loadResult.placementId,
            lifecycleId = loadResult.lifecycleId,
            waterfallId = loadResult.waterfallId,
            instanceId = event?.instance?.id,
            network = event?.instance?.name,
            ecpm = event?.ecpm?.toString()?.toDouble(),
            showId = showId,
            customProperties = CustomPropertiesUtils.toMapWithAdSpace(loadResult.adSpace, loadResult.properties),
            metadata = metadata,
            adOpportunity = adOpportunityReport?.let { AdOpportunityStats.Factory.create(it) },
            app = appDetails,
            identifiers = identifiersProvider.get(),
            userProperties = sessionProvider.get(),
            consent = consentService.get(),
            stats = statsRepository.statsFor(loadResult.placementId),
            xmOverrides = usageStatsRepository.xmOverrides(),
        )
    }
}
