/*
 * Wraps a WaterfallApi so both request kinds go through one guard. The guard reads the persisted
 * breaker state, refuses to call while the breaker is open, and writes back a new state after each
 * attempt. The state lives in the repository rather than in memory, so separate instances and
 * restarts see the same count.
 */
package com.weldedor.android.xmediator.core.internal

import java.io.IOException
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * After failureThreshold failed requests in a row (no connection or a 5xx answer) requests are not
 * sent for openMillis; the first request after that is sent, and one more failure opens it again.
 */
internal class CircuitBreakerWaterfallApi(
    private val api: WaterfallApi,
    private val stateRepository: CircuitBreakerStateRepository,
    private val dispatchers: CoroutineDispatchers,
    private val config: CircuitBreakerConfig,
    private val timeProvider: TimeProvider = ClockTimeProvider(),
) : WaterfallApi {

    override suspend fun waterfall(request: PlacementRequestResult): Response<WaterfallResponseDTO> =
        guarded { api.waterfall(request) }

    override suspend fun nextPhase(request: AdRequestResult): Response<WaterfallResponseDTO> =
        guarded { api.nextPhase(request) }

    private suspend fun guarded(
        request: suspend () -> Response<WaterfallResponseDTO>,
    ): Response<WaterfallResponseDTO> = withContext(dispatchers.io()) {
        val state = stateRepository.get()
        val openedAt = state.openedAt
        // Example: openMillis 30000 and openedAt 1000; a call at 20000 is refused with an
        // IOException, and a call at 31000 goes through.
        if (openedAt != null && timeProvider.millis() - openedAt < config.openMillis) {
            throw IOException("Circuit breaker open")
        }
        val response = try {
            request()
        } catch (e: IOException) {
            // The failure is recorded first, and then the original IOException reaches the caller
            // unchanged.
            stateRepository.save(state.failed())
            throw e
        }
        // Any answer below 500, including a 4xx, resets the breaker to closed with zero failures.
        stateRepository.save(if (response.code() >= 500) state.failed() else CircuitBreakerState())
        response
    }

    private fun CircuitBreakerState.failed(): CircuitBreakerState {
        val failures = failures + 1
        // With threshold 3, failures goes from 2 to 3 and openedAt is set to now. A reopened
        // breaker keeps its count, so each later failure reopens it.
        return if (failures >= config.failureThreshold) {
            CircuitBreakerState(failures, timeProvider.millis())
        } else {
            CircuitBreakerState(failures)
        }
    }
}
