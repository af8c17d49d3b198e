/*
 * Terminal state after a failed presentation; every transition, even Destroy, throws.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class PresentFailedState : State {

    override fun handleTransition(transition: Transition): State {
        throw InvalidStateException("PresentFailedState")
    }
}
