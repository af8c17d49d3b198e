package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Before the first load. Show here reports not-requested.
 */
internal object IdleState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Load -> LoadingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
