/*
 * The callbacks the waterfall loader reports to; the lifecycle id of a failed request may be null.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Receives the outcome of each waterfall load: a final result, the result of a postbid phase
 * (a null event means it ended unmatched) or a failed request.
 */
internal interface AdLoadListener {
    fun onLoadResultReceived(loadResult: LoadResult)

    fun onRequestMatched(event: AdEventSource.AdEvent?, lastLoadResult: LoadResult)

    fun trackFailedRequest(lifecycleId: String?, error: AdError.AdErrorDetail)
}
