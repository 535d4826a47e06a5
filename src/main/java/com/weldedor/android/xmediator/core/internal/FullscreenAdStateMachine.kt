/*
 * Each state is a singleton ActionResolver whose resolve returns the next state for an action, or
 * null when the action is not allowed there. The nested fun interfaces are the callback types for
 * the disallowed cases.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The fullscreen ad's states are the ActionResolver objects below; the callbacks report the
 * disallowed actions (see ErrorCallbackRegistry).
 */
internal object FullscreenAdStateMachine {
    fun interface NotifyLoadErrorAlreadyUsed : CallbackRegistry.Callback

    fun interface NotifyShowErrorAlreadyUsed : CallbackRegistry.Callback

    fun interface NotifyShowErrorNotRequested : CallbackRegistry.Callback

    fun interface NotifyShowErrorLoading : CallbackRegistry.Callback
}

/**
 * ActionHandlerResolver: Fail leads to FailedState, Show to ShownState.
 */
internal enum class AdAction { Load, Fail, Show }

/**
 * Before any request, only Load moves on, to LoadingState.
 */
internal object NotRequestedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Load) LoadingState else null
}

/**
 * A load in progress accepts only Fail, which leads to NotLoadedState; a second Load or a Show
 * gives null.
 */
internal object LoadingState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Fail) NotLoadedState else null
}

/**
 * Load starts a retry from here, the same as from FailedState.
 */
internal object NotLoadedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Load) LoadingState else null
}

/**
 * Fail leads to FailedState; Load and Show give null.
 */
internal object LoadedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Fail) FailedState else null
}

internal object FailedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Load) LoadingState else null
}

internal object ShowingState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction) = if (action == AdAction.Fail) FailedState else null
}

/**
 * No action leads out of ShownState, ClickedState or ClosedState. No resolver here returns a state
 * for Show.
 */
internal object ShownState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction): CallbackRegistry.ActionResolver<AdAction>? = null
}

internal object ClickedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction): CallbackRegistry.ActionResolver<AdAction>? = null
}

internal object ClosedState : CallbackRegistry.ActionResolver<AdAction> {
    override fun resolve(action: AdAction): CallbackRegistry.ActionResolver<AdAction>? = null
}
