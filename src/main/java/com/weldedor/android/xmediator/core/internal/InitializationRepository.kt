/*
 * Serializes the InitRequest, gzips it when the toggle allows with a matching Content-Encoding
 * header, and posts it. A 2xx answer with a body is parsed into a NetworkInitPlan, and the raw
 * JSON is cached. Every failure becomes an error result, except cancellation.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Posts the init request as JSON, gzipped unless request_body_compression_disabled is set. A
 * failed connection, a non-2xx answer or an unreadable body gives the exception as error.
 */
internal class InitializationRepository(
    private val api: InitializationApi,
    private val cache: InitializationCache,
    private val jsonSerializer: JsonSerializer,
) {
    suspend fun getNetworkSettings(request: InitRequest): Either<Exception, NetworkInitPlan> = try {
        val json = jsonSerializer.toJson(request).toRequestBody(JSON)
        // The toggle is read once, so the body and the header always agree.
        val compress = XMediatorToggles.isRequestBodyCompressionEnabled
        if (compress) XMediatorLogger.debug(Category.apiCompressionCategory) { "Init request body sent gzipped" }
        val response = api.initialize(if (compress) GzipRequestBody(json) else json, if (compress) "gzip" else null)
        // Read as a string once; Retrofit gives a null body for non-2xx answers.
        val body = response.body()?.string()
        if (!response.isSuccessful || body == null) {
            error(HttpException(response))
        } else {
            // Parsed before caching, so a body that fails to parse is never saved.
            val plan = jsonSerializer.fromJson(body, NetworkInitPlan::class.java)
            cache.save(body)
            success(plan)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error(e)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
