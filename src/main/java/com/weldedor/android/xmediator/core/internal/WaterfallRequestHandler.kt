/*
 * Entry point for loading one placement: it takes the lifecycle id, options and custom properties
 * of the load, then suspends until it yields either an AdError or a filled AdRepository.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either

internal interface WaterfallRequestHandler {
    /**
     * placementId is the client lifecycle id of this load, null when the client sends none.
     */
    suspend fun loadPlacement(
        placementId: String?,
        loadOptions: LoadOptions,
        customProperties: CustomProperties,
    ): Either<AdError, AdRepository>
}
