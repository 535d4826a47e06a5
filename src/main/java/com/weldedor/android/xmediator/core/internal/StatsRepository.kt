/*
 * Declares how load history is recorded per placement through onLoadStarted and save, and read
 * back for requests by statsFor.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Load history per placement, sent as stats with waterfall requests.
 */
internal interface StatsRepository {
    fun onLoadStarted(placementId: String)

    fun save(stat: FastLoadStat)

    /**
     * E.g. {"stats_loads": 4, "stats_fills": 3, "stats_avg_ecpm": 1.25, "stats_avg_load_time_ms": 850};
     * empty when historic stats are disabled.
     */
    fun statsFor(placementId: String): Map<String, Any>

    /**
     * Applies the history window saved from the init response and drops older entries.
     */
    fun updateWithDefaultValues()
}
