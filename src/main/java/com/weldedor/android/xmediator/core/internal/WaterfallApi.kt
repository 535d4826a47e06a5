/*
 * Returning Response keeps HTTP error answers from throwing, so callers check the status; network
 * failures still throw from the suspend call.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative to the Retrofit base URL.
 */
internal interface WaterfallApi {
    @POST("xmediator/waterfall")
    suspend fun waterfall(@Body request: PlacementRequestResult): Response<WaterfallResponseDTO>

    @POST("xmediator/waterfall/next-phase")
    suspend fun nextPhase(@Body request: AdRequestResult): Response<WaterfallResponseDTO>
}
