/*
 * Once filled, the ad may be presented (PresentingState) or destroyed (CancelledState); a repeated
 * Load or any other transition throws.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class LoadedState : State {

    override fun handleTransition(transition: Transition): State {
        return when (transition) {
            Transition.Present -> PresentingState()
            Transition.Destroy -> CancelledState()
            else -> throw InvalidStateException("LoadedState")
        }
    }
}
