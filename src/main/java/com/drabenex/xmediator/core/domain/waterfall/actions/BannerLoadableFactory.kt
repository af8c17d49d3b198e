/*
 * Builds banner loadables for AdapterLoader. It asks the network wrapper for a banner adapter of
 * the size this factory holds, passing the instance params, application and activity reference. A
 * success is wrapped in BannerAdapterWrapper so it fits the Loadable type, and an error is passed
 * through unchanged.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

/**
 * The size is fixed at construction, so every loadable from one factory asks for the same banner
 * size.
 */
class BannerLoadableFactory(
    private val bannerSize: BannerSize
) : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable> =
        when (
            val adapterResult =
                mediationNetworkWrapper.createBannerAdapter(bannerSize, config.params, application, activityWeakReference)
        ) {
            is Either.Error -> error(adapterResult.error)
            is Either.Success -> success(BannerAdapterWrapper(adapterResult.value))
        }
}
