/*
 * A failed show; ShowFailed carries a numeric code.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    data class ShowFailed(val code: Int) : ShowError()
}
