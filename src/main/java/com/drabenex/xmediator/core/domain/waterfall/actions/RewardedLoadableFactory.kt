/*
 * Builds rewarded loadables for AdapterLoader by forwarding the instance params, application and
 * activity reference to the network wrapper's rewarded adapter creation. The wrapper's Either
 * result, error or success, is returned unchanged.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

class RewardedLoadableFactory : LoadableFactory {
    /**
     * The params already hold the ad instance uuid, which AdapterLoader adds before calling this.
     */
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetworkWrapper.createRewardedAdapter(config.params, application, activityWeakReference)
}
