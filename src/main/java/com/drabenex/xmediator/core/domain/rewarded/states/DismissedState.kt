/*
 * A dismissed fullscreen ad accepts only Destroy, which moves it to DestroyedState; any other
 * action returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object DismissedState : FullscreenState {
    override fun transition(action: FullscreenAction): DestroyedState? = when (action) {
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
