/*
 * Adapts a MediationResult callback to an untyped (Any?) -> Unit by casting each event. A null
 * event, or one that is not a MediationResult, throws on the cast.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class ResultCallbackWrapper(private val callback: (MediationResult) -> Unit) :
    (Any?) -> Unit {
    override fun invoke(event: Any?) {
        callback(event as MediationResult)
    }
}
