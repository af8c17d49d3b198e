/*
 * Contract for states that return the next state for a transition.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal interface State {
    fun handleTransition(transition: Transition): State
}
