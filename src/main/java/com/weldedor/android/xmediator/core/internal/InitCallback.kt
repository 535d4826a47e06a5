/*
 * Two listener contracts for SDK start: InitCallback gets either an error or success, and
 * MediationCallback receives the per-network result messages as one list.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult

internal interface InitCallback {
    fun onError(error: InitResult.Error)

    fun onSuccess()
}

/**
 * Gets one message per network, e.g. "stub success" or "stub failed with error init timeout".
 */
internal interface MediationCallback {
    fun onSuccess(networks: List<String>)
}
