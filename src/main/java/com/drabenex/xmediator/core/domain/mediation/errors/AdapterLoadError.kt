/*
 * Adapter failures, each with a fixed message form.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError(val message: String) {
    object NoFill : AdapterLoadError("no fill")

    object Timeout : AdapterLoadError("timeout")

    object InitTimeout : AdapterLoadError("init timeout")

    /**
     * errorName is the network's error name, e.g. "ALREADY_LOADED".
     */
    data class RequestFailed(val errorName: String, val description: String? = null) :
        AdapterLoadError("request failed: $errorName${description?.let { " ($it)" } ?: ""}")

    data class Unexpected(val description: String) : AdapterLoadError("unexpected: $description")

    /**
     * Printing NoFill shows "no fill".
     */
    override fun toString(): String = message
}
