/*
 * Sealed, so a when over it is complete with Disabled and Enabled; Enabled compares by its three
 * values as a data class.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Whether a banner retries a failed load, and with which delays (seconds): the first retry waits
 * initialDelay, each next one backoffMultiplier times longer, at most maxDelay.
 */
internal sealed class RetryLoadConfiguration {
    object Disabled : RetryLoadConfiguration()

    data class Enabled(val initialDelay: Int, val backoffMultiplier: Double, val maxDelay: Int) : RetryLoadConfiguration()
}
