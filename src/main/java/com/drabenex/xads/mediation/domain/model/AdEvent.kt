/*
 * Stages of a mediated ad; only Requested carries a value, the banner view that was requested.
 */
package com.drabenex.xads.mediation.domain.model

import com.drabenex.xads.mediation.domain.MediatedBannerView

sealed class AdEvent {
    class Requested(val view: MediatedBannerView) : AdEvent()
    object Loaded : AdEvent()
    object Failed : AdEvent()
    object Initialized : AdEvent()
    object NotFound : AdEvent()
}
