/*
 * Wraps a callback so each MediationResult first goes to the owner's result tracker and is then
 * forwarded to onResult.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultCallback(val owner: MediationHandler, val onResult: (MediationResult)-> Unit) : (MediationResult) -> Unit {
    override fun invoke(result: MediationResult) {
        MediationHandler.resultTracker(owner).track(result)
        onResult.invoke(result)
    }
}
