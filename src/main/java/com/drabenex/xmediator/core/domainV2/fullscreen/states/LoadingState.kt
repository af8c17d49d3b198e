/*
 * While a load is pending, Fill, NoFill and RequestFailed settle its outcome and Destroy cancels
 * it; a second Load or an early Present throws InvalidStateException.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class LoadingState : State {

    override fun handleTransition(transition: Transition): State {
        return when (transition) {
            Transition.Fill -> LoadedState()
            Transition.Destroy -> CancelledState()
            Transition.RequestFailed -> RequestFailedState()
            Transition.NoFill -> NoFillState()
            else -> throw InvalidStateException("LoadingState")
        }
    }
}
