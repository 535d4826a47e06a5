/*
 * Maps the internal load result to the public one. The ecpm comes from impressionInfo when
 * present, otherwise from the matched event's ecpm parsed through its string form, and it is null
 * when neither exists.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.api.entities.LoadResult as ApiLoadResult

/**
 * The app's view of a load. An eCPM the network reported with the impression wins over the load's.
 */
internal fun LoadResult.toLoadResult(): ApiLoadResult =
    ApiLoadResult(
        placementId = placementId,
        waterfallId = waterfallId,
        lifecycleId = lifecycleId,
        networkName = getNetworkName(),
        ecpm = impressionInfo?.ecpm ?: matchedSource?.ecpm?.toString()?.toDouble(),
    )

internal object LoadResultMapper {
    fun impressionNetwork(loadResult: LoadResult): ApiLoadResult = loadResult.toLoadResult()
}
