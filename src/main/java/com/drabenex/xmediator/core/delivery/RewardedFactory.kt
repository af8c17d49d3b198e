/*
 * Builds a Rewarded ad for one ad unit from the networking and core modules of
 * XMediator.mainComponent. A new AdapterLoader, using RewardedLoadableFactory, is nested inside a
 * new ResolveWaterfall, and Rewarded receives that resolver together with the core coroutine
 * dispatchers.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory

class RewardedFactory {
    companion object {
        fun create(
            context: Context,
            adunitId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ): Rewarded {
            val networkingModule = XMediator.mainComponent.networkingModule
            val coreModule = XMediator.mainComponent.coreModule
            val coroutineDispatchers = coreModule.coroutineDispatchers

            // Every call creates its own ResolveWaterfall and AdapterLoader, while the waterfall
            // repository, network wrapper provider and dispatchers are read from the modules. The
            // test and verbose flags default to false, and a context that is not an Activity
            // reaches the loader as null.
            val rewarded = Rewarded(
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
                        loadableFactory = RewardedLoadableFactory()
                    ),
                    coroutineDispatchers,
                    statsRepository = StatsRepositoryDefault.getInstance()
                ),
                coroutineDispatchers
            )

            return rewarded
        }
    }
}
