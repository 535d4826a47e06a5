/*
 * Retrofit definition of the init POST: the caller supplies a ready body and gets back the raw
 * Response to check its status and read its body.
 */
package com.weldedor.android.xmediator.core.internal

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface InitializationApi {
    /**
     * A null contentEncoding sends no Content-Encoding header.
     */
    @POST("v1/init")
    suspend fun initialize(
        @Body body: RequestBody,
        @Header("Content-Encoding") contentEncoding: String?,
    ): Response<ResponseBody>
}
