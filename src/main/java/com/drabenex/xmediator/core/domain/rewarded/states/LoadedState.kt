package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Filled and ready to show. Load here reports the already-used error.
 */
internal object LoadedState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Show -> ShowingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
