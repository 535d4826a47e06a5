/*
 * A Retrofit service that POSTs an ErrorReport as the request body to xmediator/error and returns
 * the raw response.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportApi {

    @POST("xmediator/error")
    suspend fun sendErrorReport(@Body errorReport: ErrorReport): Response<Unit>
}
