/*
 * Callers read currentState, ask it for a Transition to a target and pass that to moveTo, or pass
 * the target to rejectTransition when the answer is null. moveTo itself does not check the move
 * again.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Holds the current state; a move happens only through a [Transition] the current [State] allows.
 * [rejectTransition] hands a refused move to [onRejected].
 */
internal class StateMachine<S>(
    initial: S,
    private val transitions: Map<S, Set<S>>,
    private val onRejected: (State<S>, S) -> Unit,
) {
    private var current = State(initial, transitions)

    fun currentState(): State<S> = current

    fun moveTo(transition: Transition<S>) {
        current = State(transition.to, transitions)
    }

    fun rejectTransition(state: State<S>, target: S) {
        onRejected(state, target)
    }

    class State<S>(val value: S, private val transitions: Map<S, Set<S>>) {
        /**
         * Null when [target] cannot be reached from this state.
         */
        fun transitionFor(target: S): Transition<S>? =
            if (target in transitions[value].orEmpty()) Transition(value, target) else null

        override fun toString() = value.toString()
    }

    class Transition<S>(val from: S, val to: S)
}
