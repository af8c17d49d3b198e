/*
 * Builds the domainV2 Rewarded for one ad unit with the same wiring as RewardedFactory. A new
 * AdapterLoader, using RewardedLoadableFactory, is nested inside a new ResolveWaterfall, which
 * Rewarded receives together with the core coroutine dispatchers.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domainV2.rewarded.Rewarded

class RewardedFactoryV2 {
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

            // Only the Rewarded type comes from domainV2. The loader, resolver and
            // RewardedLoadableFactory are the domain classes RewardedFactory also builds, so
            // changes to them reach both versions. A context that is not an Activity reaches the
            // loader as null.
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
