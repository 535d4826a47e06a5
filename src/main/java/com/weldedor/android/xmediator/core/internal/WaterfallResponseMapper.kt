/*
 * Maps a parsed waterfall response into its domain form. Both instance lists are mapped in order,
 * and each instance keeps its index for the priority default. autoRefresh counts only when it is
 * above zero: 30 with no autoloadDelay gives Active(30, 30), while 0, a negative value or null
 * gives Disabled. A missing confidence timeout becomes Long.MAX_VALUE, and a missing next phase
 * stays null.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Missing fields take defaults: timeout DEFAULT_INSTANCE_TIMEOUT_MILLIS, ecpm 0, priority the
 * position in the list, mode WATERFALL.
 */
internal fun WaterfallResponseDTO.toWaterfallResponse(): WaterfallResponse =
    WaterfallResponse(
        waterfallName = waterfallId,
        lifecycleId = lifecycleId,
        autoRefresh = autoRefresh?.takeIf { it > 0 }?.let { AutoRefreshTime.Active(it, autoloadDelay ?: it) }
            ?: AutoRefreshTime.Disabled,
        confidenceTimeout = confidence?.timeout ?: Long.MAX_VALUE,
        configurations = instances.mapIndexed { index, instance -> instance.toConfiguration(index) },
        adUnits = fastImpressionInstances?.mapIndexed { index, instance -> instance.toConfiguration(index) },
        loadExtras = notifyParams,
        next = nextPhase?.let { AdOpportunity(it.name) },
    )

/**
 * index restarts at 0 for each list. So the third fast impression instance without a priority gets
 * 2, the same as the third regular one.
 */
private fun InstanceDTO.toConfiguration(index: Int) =
    WaterfallAdapterConfiguration(
        id = id,
        name = name,
        classname = classname,
        params = params ?: emptyMap(),
        ecpm = ecpm ?: 0f,
        timeout = Timeout(timeout ?: DEFAULT_INSTANCE_TIMEOUT_MILLIS),
        confidence = confidence ?: 0,
        notifyParams = notifyParams,
        mode = mode ?: AdMode.WATERFALL,
        viewabilityConfiguration = viewability?.let {
            ViewabilityConfiguration(
                trackNetworkImpressions = it.trackNetworkImpressions ?: ViewabilityConfiguration.DEFAULT.trackNetworkImpressions,
                minVisiblePercentage = it.minVisiblePercentage ?: ViewabilityConfiguration.DEFAULT.minVisiblePercentage,
                minVisibleTimeMillis = it.minVisibleTimeMillis ?: ViewabilityConfiguration.DEFAULT.minVisibleTimeMillis,
            )
        },
        priority = priority ?: index,
    )

/**
 * Used when an instance sends no timeout; the mapper wraps it in Timeout like any value that was
 * sent.
 */
private const val DEFAULT_INSTANCE_TIMEOUT_MILLIS = 10_000L
