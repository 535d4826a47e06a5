/*
 * Picks the next state for an ad action: Fail leads to FailedState, Show to ShownState, and any
 * other action to null.
 */
package com.weldedor.android.xmediator.core.internal

internal object ActionHandlerResolver : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction): CallbackRegistry.ActionResolver<AdAction>? {
        return when (action) {
            AdAction.Fail -> FailedState
            AdAction.Show -> ShownState
            else -> null
        }
    }
}
