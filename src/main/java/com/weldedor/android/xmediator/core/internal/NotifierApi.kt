/*
 * Retrofit posts the payload as the request body; with a Response return type, HTTP error codes
 * arrive as a response rather than as an exception.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface NotifierApi {

    /**
     * The path is relative to the Retrofit base URL; type is an [AdEventType] name.
     */
    @POST("xmediator/event/{type}")
    suspend fun notify(@Path("type") type: String, @Body payload: AdPayload): Response<Unit>
}
