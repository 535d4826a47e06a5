/*
 * Only the interface is declared; each method takes an AdapterLoadResult case, so success and
 * failure carry their own typed details.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * How an adapter loader reports one instance. onLoadFailed is a soft timeout: the instance failed
 * for the waterfall but its load goes on until the waterfall finishes, and may still succeed.
 */
internal interface WaterfallCallback {
    fun onInstanceFailed(failure: AdapterLoadResult.Failure)

    fun onLoadSuccess(success: AdapterLoadResult.AdapterResult)

    fun onLoadFailed(failure: AdapterLoadResult.Failure)
}
