package com.drabenex.xmediator.core.domainV2.fullscreen.states

/**
 * Every handleTransition call returns a new instance; no state holds fields.
 */
internal interface State {

    /**
     * Returns the state reached through [transition], or throws [InvalidStateException]
     * when the transition is not allowed from this state.
     */
    fun handleTransition(transition: Transition): State
}
