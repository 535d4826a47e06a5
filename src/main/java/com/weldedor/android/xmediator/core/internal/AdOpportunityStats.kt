/*
 * Flattens an AdOpportunityReport into counts and click timings, which Gson serializes under the
 * short annotated keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Encapsulates the essential info from an [AdOpportunityReport]
 *
 */
internal class AdOpportunityStats(
    @SerializedName("s_checks")
    private val successChecks: Int,
    @SerializedName("f_checks")
    private val failedChecks: Int,
    @SerializedName("f_shows")
    private val failedShows: Int,
    @SerializedName("time_ufc")
    private val timeUntilFirstClick: Long?,
    @SerializedName("time_ulc")
    private val timeUntilLastClick: Long?,
) {
    object Factory {
        /**
         * Click durations become whole milliseconds, so 2.5 seconds gives 2500. They stay null
         * when the report returns null.
         */
        fun create(adOpportunityReport: AdOpportunityReport) =
            AdOpportunityStats(
                successChecks = adOpportunityReport.successChecks(),
                failedChecks = adOpportunityReport.failedChecks(),
                failedShows = adOpportunityReport.failedShows(),
                timeUntilFirstClick = adOpportunityReport.timeUntilFirstClick()?.inWholeMilliseconds,
                timeUntilLastClick = adOpportunityReport.timeUntilLastClick()?.inWholeMilliseconds,
            )
    }
}
