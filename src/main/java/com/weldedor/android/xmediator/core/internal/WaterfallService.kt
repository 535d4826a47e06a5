/*
 * Fetches the first waterfall of a placement, and the next phase given the result of the previous
 * one; both return RequestFailed or a response.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

internal interface WaterfallService {
    suspend fun fetch(request: PlacementRequestResult): Either<AdError.RequestFailed, WaterfallResponse>

    suspend fun fetchNextPhase(request: AdRequestResult): Either<AdError.RequestFailed, WaterfallResponse>
}
