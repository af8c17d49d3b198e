/*
 * Terminal state reached from ClosedState by Destroy; every transition throws
 * InvalidStateException.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class DestroyedState : State {

    override fun handleTransition(transition: Transition): State {
        throw InvalidStateException("DestroyedState")
    }
}
