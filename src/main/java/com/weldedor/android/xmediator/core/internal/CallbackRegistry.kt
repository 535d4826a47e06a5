/*
 * Callbacks are keyed by the state and action pair; registering the same pair again replaces the
 * earlier callback.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Holds the error callback for each disallowed state and action pair, starting from initialState.
 */
internal class CallbackRegistry<A>(private val initialState: ActionResolver<A>) {
    /**
     * Lookup relies on the equals and hashCode of the states and actions.
     */
    private val callbacks = HashMap<Pair<ActionResolver<A>, A>, Callback>()

    fun register(state: ActionResolver<A>, action: A, callback: Callback) {
        callbacks[state to action] = callback
    }

    /**
     * A state: resolve gives the state an action leads to, or null when the action does not move it.
     */
    interface ActionResolver<A> {
        fun resolve(action: A): ActionResolver<A>?
    }

    fun interface Callback {
        fun notifyError()
    }
}
