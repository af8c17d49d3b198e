package com.drabenex.xmediator.core.domain.core.listeners

import com.drabenex.xmediator.core.domain.core.errors.ShowError

/**
 * Display events of an ad, on the main thread.
 */
interface ShowListener {
    fun onShowed()

    fun onClicked() {}

    fun onDismissed()

    fun onFailedToShow(showError: ShowError)
}
