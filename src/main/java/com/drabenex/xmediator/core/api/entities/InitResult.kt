/*
 * Success holds the session id; each Error case carries a fixed code and message, and
 * RequestFailed has code 1.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data class Success(val sessionId: String) : InitResult()

    sealed class Error(val errorCode: Int, val message: String) : InitResult() {
        data object RequestFailed : Error(1, "Initialization request failed")
    }
}
