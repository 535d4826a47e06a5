/*
 * Bundles the result of a waterfall run and adds a helper that turns camelCase stats keys into
 * snake_case event keys. For example, "stats-avgEcpm" becomes "stats-avg_Ecpm", then
 * "stats_avg_Ecpm", then "stats_avg_ecpm".
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * The outcome of one waterfall run: every instance's event and, on a fill, the winner.
 */
internal class DeferredWaterfall(
    val events: List<AdEventSource>,
    val loadedEvent: AdEventSource.AdEvent? = null,
    val winner: ConfigurationWrapper? = null,
    adapterResult: AdapterLoadResult.AdapterResult? = null,
) {
    /**
     * Only the loadable is kept from the adapter result, and it is null when no adapter result is
     * given.
     */
    val loadable: Loadable? = adapterResult?.loadable

    /**
     * An instance the network already had loaded says nothing about load times.
     */
    val shouldReportLoad: Boolean = winner?.source?.source != InstanceSource.ALREADY_LOADED
}

/**
 * Stats keys are sent as event params in snake case, e.g. "avgEcpm" -> "avg_ecpm".
 */
internal fun toEventParamKey(key: String): String =
    key.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").replace('-', '_').lowercase()
