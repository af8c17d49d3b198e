/*
 * Terminal state reached by destroying before close; any further transition throws.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class CancelledState : State {

    override fun handleTransition(transition: Transition): State {
        throw InvalidStateException("CancelledState")
    }
}
