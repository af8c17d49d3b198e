/*
 * Holds the banner's current state, starting in EmptyState, and applies an action by asking that
 * state for its successor. A null successor is reported as an invalid transition. Load on
 * DestroyedState also calls the supplied callback.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal class BannerStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit) {

    @JvmField
    val stateMachine = StateMachine<BannerAction>(EmptyState)

    internal val state get() = stateMachine.state

    init {
        stateMachine.addInvalidTransitionCallback(
            DestroyedState,
            BannerAction.Load,
            notifyLoadErrorAlreadyUsed
        )
    }

    fun transition(action: BannerAction, onSuccess: () -> Unit) {
        val state = state.transition(action)
        when {
            state != null -> {
                stateMachine.state = state
                // Runs after the new state is stored, so it sees that state.
                onSuccess()
            }

            else -> {
                stateMachine.onInvalidTransition(stateMachine.state, action)
            }
        }
    }
}
