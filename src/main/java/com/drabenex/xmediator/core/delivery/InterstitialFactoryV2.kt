/*
 * Builds the domainV2 Interstitial for one ad unit with the same wiring as InterstitialFactory. A
 * new AdapterLoader, using InterstitialLoadableFactory, is nested inside a new ResolveWaterfall,
 * which is passed to the Interstitial together with the core coroutine dispatchers.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domainV2.interstitial.Interstitial

class InterstitialFactoryV2 {
    companion object {
        fun create(
            context: Context,
            adunitId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ): Interstitial {
            val networkingModule = XMediator.mainComponent.networkingModule
            val coreModule = XMediator.mainComponent.coreModule
            val coroutineDispatchers = coreModule.coroutineDispatchers

            // Only the returned Interstitial type comes from domainV2. ResolveWaterfall,
            // AdapterLoader and the loadable factory are the domain classes the other factories
            // also build, so changes to them reach both versions. A context that is not an
            // Activity reaches the loader as null.
            return Interstitial(
                adunitId,
                ResolveWaterfall(
                    adunitId,
                    test,
                    verbose,
                    networkingModule.waterfallRepository,
                    AdapterLoader(
                        coreModule.cachingMediationNetworkWrapperProvider,
                        coroutineDispatchers,
                        coreModule.applicationContext,
                        context as? Activity,
                        loadableFactory = InterstitialLoadableFactory()
                    ),
                    coroutineDispatchers,
                    statsRepository = StatsRepositoryDefault.getInstance()
                ),
                coroutineDispatchers
            )
        }
    }
}
