/*
 * Terminal state after a failed ad request; every transition, Destroy included, throws.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class RequestFailedState : State {

    override fun handleTransition(transition: Transition): State {
        throw InvalidStateException("RequestFailedState")
    }
}
