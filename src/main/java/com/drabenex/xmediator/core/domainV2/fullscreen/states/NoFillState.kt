/*
 * Terminal outcome of a load with no fill; every transition, Destroy included, throws.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class NoFillState : State {

    override fun handleTransition(transition: Transition): State {
        throw InvalidStateException("NoFillState")
    }
}
