/*
 * Gives the report for the opportunity it tracks, or null.
 */
package com.weldedor.android.xmediator.core.internal

internal interface AdOpportunityTracker {
    fun report(): AdOpportunityReport?
}
