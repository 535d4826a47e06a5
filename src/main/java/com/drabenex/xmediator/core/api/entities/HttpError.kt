/*
 * Unexpected carries its own text; ServerError builds its text from the status code, e.g. 503
 * gives "HTTP 503".
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why a waterfall request failed.
 */
sealed class HttpError {
    abstract val message: String

    data class Unexpected(override val message: String) : HttpError()

    data class ServerError(val code: Int) : HttpError() {
        override val message: String get() = "HTTP $code"
    }
}
