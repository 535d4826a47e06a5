/*
 * Retrofit API with one suspending POST to v1/logs that takes an Authorization header and a raw
 * body; the body is declared gzip-encoded, so callers pass compressed bytes.
 */
package com.weldedor.android.xmediator.core.internal

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface LogService {
    @Headers("Content-Encoding: gzip")
    @POST("v1/logs")
    suspend fun postLogs(
        @Header("Authorization") auth: String,
        @Body body: RequestBody,
    ): Response<Unit>
}
