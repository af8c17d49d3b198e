/*
 * A loaded banner moves to RefreshingState on Load and to DestroyedState on Destroy. Other actions
 * are invalid.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object LoadedState : BannerState {
    override fun transition(action: BannerAction): BannerState? {
        return when (action) {
            BannerAction.Load -> RefreshingState
            BannerAction.Destroy -> DestroyedState
            else -> null
        }
    }
}
