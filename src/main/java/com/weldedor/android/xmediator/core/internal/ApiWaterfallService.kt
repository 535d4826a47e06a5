/*
 * Wraps the two waterfall endpoints, the first request and the next phase, so that callers get an
 * Either and never see a Retrofit response or an exception.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

/**
 * A non-2xx answer fails with its status code; no connection or an unreadable body fails as
 * unexpected.
 */
internal class ApiWaterfallService(private val api: WaterfallApi) : WaterfallService {

    override suspend fun fetch(request: PlacementRequestResult): Either<AdError.RequestFailed, WaterfallResponse> =
        call { api.waterfall(request) }

    override suspend fun fetchNextPhase(request: AdRequestResult): Either<AdError.RequestFailed, WaterfallResponse> =
        call { api.nextPhase(request) }

    private suspend fun call(
        request: suspend () -> Response<WaterfallResponseDTO>,
    ): Either<AdError.RequestFailed, WaterfallResponse> =
        try {
            val response = request()
            val body = response.body()
            // A 2xx answer with no body is reported like a server error and carries its own code,
            // for example ServerError(204).
            if (response.isSuccessful && body != null) {
                body.toWaterfallResponse().success()
            } else {
                AdError.RequestFailed(HttpError.ServerError(response.code())).error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure inside toWaterfallResponse also ends here, as Unexpected with the
            // exception's text.
            AdError.RequestFailed(HttpError.Unexpected(e.toString())).error()
        }
}
