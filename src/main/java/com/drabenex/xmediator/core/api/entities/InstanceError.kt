/*
 * Skipped and Failed carry a reason or a message; NoFill and Timeout are singletons with no data.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why a waterfall instance gave no ad.
 */
sealed class InstanceError {
    data class Skipped(val reason: String) : InstanceError()

    object NoFill : InstanceError()

    object Timeout : InstanceError()

    data class Failed(val message: String) : InstanceError()
}
