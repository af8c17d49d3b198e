/*
 * While showing, Closed leads to ClosedState, FailedToPresent to PresentFailedState and Destroy to
 * CancelledState; of these, only ClosedState accepts a later Destroy.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class PresentingState : State {

    override fun handleTransition(transition: Transition): State {
        return when (transition) {
            Transition.Closed -> ClosedState()
            Transition.FailedToPresent -> PresentFailedState()
            Transition.Destroy -> CancelledState()
            else -> throw InvalidStateException("PresentingState")
        }
    }
}
