/*
 * Sealed parent of the banner load states, which BannerAction drives.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal sealed interface BannerState : StateMachine.BaseState<BannerAction>
