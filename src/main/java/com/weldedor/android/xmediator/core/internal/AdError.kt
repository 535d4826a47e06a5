/*
 * Separates the two ways a waterfall load can fail: a run with no fill, which keeps its
 * LoadResult, and a failed request, which carries the HTTP error. It also nests the message type
 * sent to listeners.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError

internal sealed class AdError {
    /**
     * The waterfall ran but no instance filled.
     */
    data class Unmatched(val result: LoadResult) : AdError()

    /**
     * The waterfall request itself failed.
     */
    data class RequestFailed(val httpError: HttpError) : AdError()

    /**
     * What listeners are told about a failed request.
     */
    data class AdErrorDetail(val message: String)
}
