/*
 * Runtime exception carrying a transition and a banner state, both named in its message.
 */
package com.drabenex.xmediator.core.domain.banner.states

class InvalidStateException(val transition: Transition, val bannerState: BannerState) :
    RuntimeException("Cannot perform Transition.$transition from BannerState.$bannerState")
