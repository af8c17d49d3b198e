/*
 * Builds interstitial loadables for AdapterLoader by passing the instance params, application and
 * activity reference straight to the network wrapper's interstitial adapter creation. The
 * wrapper's Either result, error or success, is returned as it is, with no wrapping.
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

class InterstitialLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetworkWrapper.createInterstitialAdapter(config.params, application, activityWeakReference)
}
