package com.drabenex.xmediator.mediation.mopub

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * What MoPubRewardedManager reports to the adapter registered for an ad unit.
 */
internal interface RewardedListener {
    fun onLoadFailed(error: AdapterLoadError)

    fun onReady()

    fun onShowFailed(error: AdapterShowError)

    fun onOpened()

    fun onClicked()

    fun onClosed()

    fun onEarnReward()
}
