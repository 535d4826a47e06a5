/*
 * Read-only counters and click timings for one ad opportunity; both click durations are nullable.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/**
 * What happened to one ad opportunity while it was shown: readiness checks, failed shows and
 * clicks.
 */
internal interface AdOpportunityReport {
    fun successChecks(): Int

    fun failedChecks(): Int

    fun failedShows(): Int

    fun timeUntilFirstClick(): Duration?

    fun timeUntilLastClick(): Duration?
}
