package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * A display event of a banner adapter, kept so it can be replayed to a show listener set later.
 */
internal sealed class ShowAction {
    object Impression : ShowAction()

    object Showed : ShowAction()

    object Clicked : ShowAction()

    object Dismissed : ShowAction()

    data class FailedToShow(val adapterShowError: AdapterShowError) : ShowAction()
}
