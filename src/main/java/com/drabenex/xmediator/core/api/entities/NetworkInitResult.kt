/*
 * Turns a network's Either init outcome into the public per-network result that MediationResult
 * lists.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The outcome of pre-initializing one network.
 */
sealed class NetworkInitResult {
    abstract val name: String

    data class Success(override val name: String) : NetworkInitResult()

    data class Failure(override val name: String, val error: AdapterLoadError) : NetworkInitResult()

    companion object {
        /**
         * An Error keeps its AdapterLoadError inside Failure; the value of a Success is dropped,
         * and only the network name remains.
         */
        internal fun create(network: String, initResult: Either<AdapterLoadError, *>): NetworkInitResult =
            when (initResult) {
                is Either.Error -> Failure(network, initResult.error)
                is Either.Success -> Success(network)
            }
    }
}
