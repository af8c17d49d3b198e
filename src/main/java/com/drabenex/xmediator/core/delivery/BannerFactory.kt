/*
 * Builds a Banner for one ad unit by taking modules from XMediator.mainComponent and wiring them
 * into a new adapter loader, waterfall resolver, optional refresh timer and view inflater. The
 * loader goes into ResolveWaterfall, and Banner then receives the resolver, the timer, the
 * inflater, the prebid supplier and the core dispatchers; prebids defaults to a suspend lambda
 * returning an empty list.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import kotlinx.coroutines.SupervisorJob

class BannerFactory {
    companion object {

        fun create(
            context: Context,
            adunitId: String,
            bannerSize: BannerSize,
            test: Boolean = false,
            verbose: Boolean = false,
            autoRefresh: Boolean = true,
            prebids: (suspend () -> List<PrebidResponse>) = { emptyList() },
        ): Banner {
            val networkingModule = XMediator.mainComponent.networkingModule
            val coreModule = XMediator.mainComponent.coreModule
            val coroutineDispatchers = coreModule.coroutineDispatchers

            // A context that is not an Activity reaches the loader as null, while the application
            // context always comes from the core module. BannerLoadableFactory and the inflater
            // share bannerSize, so loaded ads and their container use the same size.
            val adapterLoader = AdapterLoader(
                coreModule.cachingMediationNetworkWrapperProvider,
                coroutineDispatchers,
                coreModule.applicationContext,
                context as? Activity,
                loadableFactory = BannerLoadableFactory(bannerSize)
            )
            val waterfallFinder = ResolveWaterfall(
                adunitId,
                test,
                verbose,
                networkingModule.waterfallRepository,
                adapterLoader,
                coroutineDispatchers,
                statsRepository = StatsRepositoryDefault.getInstance()
            )
            // Banner gets a timer only when autoRefresh is true and gets null otherwise. Each
            // timer has its own SupervisorJob on the main dispatcher, so a failed child coroutine
            // does not cancel its siblings.
            val timer: Timer? = if (autoRefresh) Timer(
                SupervisorJob() + coroutineDispatchers.main
            ) else null
            val inflater = EmbeddableInflaterDefault(context, bannerSize)

            return Banner(
                adunitId,
                inflater,
                waterfallFinder,
                timer,
                prebids = prebids,
                coroutineDispatchers = coroutineDispatchers
            )
        }
    }
}
