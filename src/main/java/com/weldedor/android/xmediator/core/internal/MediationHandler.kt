/*
 * ResultTracker replaces the store's partner list with the names of the networks whose init result
 * is Success, in result order; if A succeeds and B fails, the list becomes [A].
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult

/**
 * Keeps the networks that pre-initialized successfully as the ready partners app status reports.
 */
internal class MediationHandler(val partnersStore: PartnersStore) {

    class ResultTracker(private val partnersStore: PartnersStore) {
        fun track(result: MediationResult) {
            val ready = result.networks.filterIsInstance<NetworkInitResult.Success>().map { it.name }
            partnersStore.updatePartners(ArrayList(ready))
        }
    }

    companion object {
        fun resultTracker(owner: MediationHandler) = ResultTracker(owner.partnersStore)
    }
}
