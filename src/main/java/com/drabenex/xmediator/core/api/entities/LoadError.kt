/*
 * Why a load gave no ad; only RequestFailed carries detail.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    data object NoFill : LoadError()

    data object AlreadyUsed : LoadError()

    data class RequestFailed(val httpError: HttpError) : LoadError()
}
