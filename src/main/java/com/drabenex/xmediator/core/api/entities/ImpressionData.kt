/*
 * Builds the public impression record from a load result and the waterfall instance that filled
 * it.
 */
package com.drabenex.xmediator.core.api.entities

import com.weldedor.android.xmediator.core.internal.WaterfallAdapterConfiguration

/**
 * One ad impression; revenue is the eCPM divided by 1000.
 */
data class ImpressionData(
    val placementId: String,
    val adSpace: String?,
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String,
    val instanceId: String,
    val ecpm: Double,
    val revenue: Double,
) {
    companion object {
        /**
         * Null when no instance filled. The load result's eCPM (which may carry the network's own
         * value) wins over the instance's configured eCPM.
         */
        internal fun from(loadResult: LoadResult, instance: WaterfallAdapterConfiguration?, adSpace: String?): ImpressionData? {
            // Without an instance there is nothing to report, whatever the load result says.
            if (instance == null) return null
            // The configured value is converted through its text form, so the Double has exactly
            // the digits that value prints with.
            val ecpm = loadResult.ecpm ?: instance.ecpm.toString().toDouble()
            // e.g. a load result with ecpm 2.5 gives revenue 0.0025; a null networkName falls back
            // to the instance's name.
            return ImpressionData(
                placementId = loadResult.placementId,
                adSpace = adSpace,
                waterfallId = loadResult.waterfallId,
                lifecycleId = loadResult.lifecycleId,
                networkName = loadResult.networkName ?: instance.name,
                instanceId = instance.id,
                ecpm = ecpm,
                revenue = ecpm / 1000,
            )
        }
    }
}
