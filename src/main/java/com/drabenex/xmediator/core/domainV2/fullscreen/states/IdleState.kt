/*
 * Load moves to LoadingState and Destroy to CancelledState; any other transition, such as Present,
 * throws InvalidStateException.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class IdleState : State {

    override fun handleTransition(transition: Transition): State {
        return when (transition) {
            Transition.Load -> LoadingState()
            Transition.Destroy -> CancelledState()
            else -> throw InvalidStateException("IdleState")
        }
    }
}
