/*
 * Builds an Interstitial from per-ad-unit settings plus shared dependencies taken from the
 * CoreModule and NetworkingModule it delegates to. createInterstitial reads resolveWaterfall,
 * which reads adapterLoader. Both are computed getters, so each call builds new instances instead
 * of reusing one.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity

import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall

internal class InterstitialComponent(
    private val activity: Activity,
    private val adunitId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    coreModule: CoreModule,
    networkingModule: NetworkingModule
) : CoreModule by coreModule,
    NetworkingModule by networkingModule {

    /**
     * Every loader built here is bound to the Activity given at construction, so a component
     * should not outlive that Activity.
     */
    private val adapterLoader
        get() = AdapterLoader(
            cachingMediationNetworkWrapperProvider, coroutineDispatchers, applicationContext, activity
        )

    private val resolveWaterfall
        get() = ResolveWaterfall(
            adunitId = adunitId,
            test = test,
            verbose = verbose,
            waterfallRepository = waterfallRepository,
            adapterLoader = adapterLoader,
            dispatchers = coroutineDispatchers
        )

    fun createInterstitial(): Interstitial =
        Interstitial(resolveWaterfall, coroutineDispatchers)
}
