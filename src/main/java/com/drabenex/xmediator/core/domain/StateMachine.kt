/*
 * Keeps a current state that decides for itself where each action leads. When a state returns null
 * for an action, the state stays unchanged, onSuccess is not called, and every registered callback
 * is told about the state and action.
 */
package com.drabenex.xmediator.core.domain

class StateMachine<Action>(initialState: BaseState<Action>) {

    private val invalidTransitionCallbacks: MutableSet<(state: BaseState<Action>, action: Action) -> Unit> =
        LinkedHashSet()

    var state: BaseState<Action> = initialState
        internal set

    fun transition(action: Action, onSuccess: () -> Unit) {
        val newState = state.transition(action)

        if (newState == null) {
            onInvalidTransition(state = state, action = action)
        } else {
            state = newState
            onSuccess()
        }
    }

    fun addInvalidTransitionCallback(
        state: BaseState<Action>,
        action: Action,
        invalidTransitionCallback: () -> Unit,
    ) {

        // Wraps the callback so it runs only when both the state and the action equal the given
        // ones. Callbacks run in the order they were added, and each call adds another one.
        invalidTransitionCallbacks.add { currentState, currentAction ->
            if (state == currentState && action == currentAction) {
                invalidTransitionCallback()
            }
        }
    }

    fun onInvalidTransition(state: BaseState<Action>, action: Action) {
        invalidTransitionCallbacks.forEach { invalidTransitionCallback ->
            invalidTransitionCallback.invoke(state, action)
        }
    }

    interface BaseState<in Action> {
        /**
         * By default a state rejects every action, so a state that overrides nothing accepts no
         * action at all.
         */
        fun transition(action: Action): BaseState<Action>? = null
    }
}
