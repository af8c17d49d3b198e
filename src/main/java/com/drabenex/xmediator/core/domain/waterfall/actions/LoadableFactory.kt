/*
 * Lets AdapterLoader stay format-independent. The loader gets the network wrapper and adds the
 * instance uuid to the params, then hands both to whichever factory it was given, and that factory
 * picks the adapter type.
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

interface LoadableFactory {
    /**
     * Creation problems come back as an AdapterLoadError value, which AdapterLoader turns into a
     * failure with latency.
     */
    suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable>
}
