/*
 * Terminal state; it overrides no transition, so the BaseState default applies.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object DestroyedState : BannerState
