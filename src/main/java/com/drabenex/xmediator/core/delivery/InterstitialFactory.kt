/*
 * Builds an Interstitial for one ad unit from the networking and core modules of
 * XMediator.mainComponent. A new AdapterLoader, using InterstitialLoadableFactory, is nested
 * inside a new ResolveWaterfall, and the Interstitial receives that resolver together with the
 * core coroutine dispatchers.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall

class InterstitialFactory {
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

            // If context is not an Activity, the loader gets null, while the application context
            // always comes from the core module. The test and verbose flags default to false and
            // go straight to ResolveWaterfall with the stats repository from
            // StatsRepositoryDefault.getInstance().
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
