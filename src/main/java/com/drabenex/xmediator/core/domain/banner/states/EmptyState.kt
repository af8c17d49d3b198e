/*
 * Starting state: Load begins loading and Destroy ends. Fill, NoFill and RequestFailed return null
 * and count as invalid.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object EmptyState : BannerState {
    override fun transition(action: BannerAction): BannerState? {
        return when (action) {
            BannerAction.Load -> LoadingState
            BannerAction.Destroy -> DestroyedState
            else -> null
        }
    }
}
