/*
 * Receives Unity's events after UnityAdsListener has filtered them to one placement. This includes
 * load failures from NO_FILL or DISABLED states and show failures from an ERROR finish.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.unity3d.ads.UnityAds

/**
 * Unity's events for one placement.
 */
interface UnityInterstitialListener {
    fun onLoaded()

    fun onOpened()

    fun onClicked()

    fun onClosed(result: UnityAds.FinishState)

    fun onLoadError(loadError: AdapterLoadError.RequestFailed)

    fun onPresentError(presentError: AdapterShowError.ShowFailed)
}
