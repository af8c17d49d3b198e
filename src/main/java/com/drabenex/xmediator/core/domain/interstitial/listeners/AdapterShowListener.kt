package com.drabenex.xmediator.core.domain.interstitial.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Display events a network adapter reports for a shown ad.
 */
interface AdapterShowListener {
    fun onShowed()

    fun onClicked()

    fun onDismissed()

    fun onNetworkImpression()

    fun onFailedToShow(adapterShowError: AdapterShowError)
}
