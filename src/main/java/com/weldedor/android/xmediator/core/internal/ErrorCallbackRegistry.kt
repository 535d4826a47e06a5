/*
 * Registers, for each fullscreen ad state and action pair, the callback that reports a misused
 * call. Load while loading, loaded, showing, shown, clicked or closed reports already-used. Show
 * while loading, showing or after display reports already-used, Show before any request reports
 * not-requested, and Show in the not-loaded state reports loading.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ErrorCallbackRegistry(
    notifyLoadErrorAlreadyUsed: FullscreenAdStateMachine.NotifyLoadErrorAlreadyUsed,
    notifyShowErrorAlreadyUsed: FullscreenAdStateMachine.NotifyShowErrorAlreadyUsed,
    notifyShowErrorNotRequested: FullscreenAdStateMachine.NotifyShowErrorNotRequested,
    notifyShowErrorLoading: FullscreenAdStateMachine.NotifyShowErrorLoading
) {

    /**
     * No Show handler is registered for LoadedState, and no Load handler for NotRequestedState or
     * NotLoadedState.
     */
    val stateHandlers = CallbackRegistry<AdAction>(
        NotRequestedState
    )

    init {
        stateHandlers.register(LoadingState, AdAction.Load, notifyLoadErrorAlreadyUsed)
        stateHandlers.register(LoadedState, AdAction.Load, notifyLoadErrorAlreadyUsed)

        // With the relaxed toggle on, Load in ActionHandlerResolver and FailedState has no
        // already-used callback registered.
        if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
            stateHandlers.register(ActionHandlerResolver, AdAction.Load, notifyLoadErrorAlreadyUsed)
            stateHandlers.register(FailedState, AdAction.Load, notifyLoadErrorAlreadyUsed)
        }

        stateHandlers.register(ShowingState, AdAction.Load, notifyLoadErrorAlreadyUsed)
        stateHandlers.register(ClosedState, AdAction.Load, notifyLoadErrorAlreadyUsed)
        stateHandlers.register(ClickedState, AdAction.Load, notifyLoadErrorAlreadyUsed)
        stateHandlers.register(ShownState, AdAction.Load, notifyLoadErrorAlreadyUsed)

        stateHandlers.register(LoadingState, AdAction.Show, notifyShowErrorAlreadyUsed)
        stateHandlers.register(ShowingState, AdAction.Show, notifyShowErrorAlreadyUsed)
        stateHandlers.register(ClosedState, AdAction.Show, notifyShowErrorAlreadyUsed)
        stateHandlers.register(ShownState, AdAction.Show, notifyShowErrorAlreadyUsed)
        stateHandlers.register(ClickedState, AdAction.Show, notifyShowErrorAlreadyUsed)
        stateHandlers.register(NotRequestedState, AdAction.Show, notifyShowErrorNotRequested)
        stateHandlers.register(NotLoadedState, AdAction.Show, notifyShowErrorLoading)
    }
}
