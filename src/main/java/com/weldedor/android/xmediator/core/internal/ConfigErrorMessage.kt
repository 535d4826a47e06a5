/*
 * Lazily builds a fixed config-retrieval error message that names the circuit breaker.
 */
package com.weldedor.android.xmediator.core.internal

internal class ConfigErrorMessage : () -> String {
    private val breakerName = "circuit_breaker"

    override fun invoke() = "An error occurred while retreiving config $breakerName"
}
