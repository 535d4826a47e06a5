/*
 * Carries a history window in hours and its maximum; the nested factory copies both values out of
 * a Stats object.
 */
package com.weldedor.android.xmediator.core.internal

data class StatsParams(
    val historyHours: Int,
    val maxHistoryHours: Int,
) {

    object StatsParamsFactory {

        fun fromStats(stats: Stats): StatsParams =
            StatsParams(
                historyHours = stats.historyHours,
                maxHistoryHours = stats.maxHistoryHours,
            )
    }
}
