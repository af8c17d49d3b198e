package com.drabenex.ads.google.infrastructure

import android.content.Context
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Initializes the Google Mobile Ads SDK for the Google Ad Manager Mediated Ads.
 * The initialization of the mediation adapters is disabled.
 */
object GAMInitializer {

    fun initialize(activity: Context) = MainScope().launch {
        // Must run before MobileAds.initialize so mediation adapters are not started; the empty
        // callback means nothing waits for initialization.
        MobileAds.disableMediationAdapterInitialization(activity)

//        Don't need to wait for initialization of mediated ads
        MobileAds.initialize(activity) {}
    }

}
