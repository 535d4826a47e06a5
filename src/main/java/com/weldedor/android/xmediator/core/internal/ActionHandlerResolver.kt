package com.weldedor.android.xmediator.core.internal

internal object ActionHandlerResolver : CallbackRegistry.ActionResolver<AdAction> {
    /**
     * Matches on ordinal, so reordering AdAction constants changes which state resolves.
     */
    override fun resolve(action: AdAction): CallbackRegistry.ActionResolver<AdAction>? {
        return when (action.ordinal) {
            1 -> FailedState
            2 -> ShownState
            else -> null
        }
    }
}
