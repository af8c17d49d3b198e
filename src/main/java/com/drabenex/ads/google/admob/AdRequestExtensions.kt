package com.drabenex.ads.google.admob

import android.content.Context
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.google.android.gms.ads.AdRequest

object AdRequestExtensions {

    /**
     * In debug, this device gets test ads.
     */
    fun AdRequest.Builder.addTestDevice(context: Context, isDebug: Boolean): AdRequest.Builder = apply {
        if (isDebug) addTestDevice(TestDeviceInfo(context).deviceId)
    }

    /**
     * Same as the DFP request mapper: consent reaches the networks through the consent manager,
     * so the request carries no flag.
     */
    fun AdRequest.Builder.addNonPersonalizedAdsFlags(): AdRequest.Builder = this
}
