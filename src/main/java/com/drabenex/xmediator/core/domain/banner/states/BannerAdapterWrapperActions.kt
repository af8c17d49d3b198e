/*
 * Helpers for the banner adapter wrapper; the JvmName puts them in the BannerAdapterWrapperKt
 * class for Java callers.
 */
@file:JvmName("BannerAdapterWrapperKt")

package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener

internal fun <E> MutableList<E>.cloneAndClear(): List<E> {
    // Iterating the returned copy lets the queue take new events during a replay without a
    // concurrent modification error.
    val copy = toMutableList()
    clear()
    return copy
}

internal fun applyAction(listener: AdapterShowListener, showAction: ShowAction) {
    // Objects are matched by equality and FailedToShow by type so its error can be passed on; an
    // action matching no branch is ignored.
    if (showAction == ShowAction.Impression) {
        listener.onNetworkImpression()
    } else if (showAction is ShowAction.FailedToShow) {
        listener.onFailedToShow(showAction.adapterShowError)
    } else if (showAction == ShowAction.Showed) {
        listener.onShowed()
    } else if (showAction == ShowAction.Clicked) {
        listener.onClicked()
    } else if (showAction == ShowAction.Dismissed) {
        listener.onDismissed()
    }
}
