/*
 * After an ad closes, only Destroy is accepted, moving to DestroyedState; any other transition
 * throws InvalidStateException.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class ClosedState : State {

    override fun handleTransition(transition: Transition): State {
        return when (transition) {
            Transition.Destroy -> DestroyedState()
            else -> throw InvalidStateException("ClosedState")
        }
    }
}
