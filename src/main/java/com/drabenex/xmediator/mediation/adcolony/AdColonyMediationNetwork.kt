/*
 * Connects AdColony to the mediation: initialize configures the AdColony SDK with the app id from
 * the partner params, and each banner or rewarded instance gets its zone from its own params. Both
 * adapter factories share AdColonyLoadParams, so a bad zone_id fails either format with
 * InvalidConfiguration before any adapter is built.
 */
package com.drabenex.xmediator.mediation.adcolony

import android.app.Activity
import android.app.Application
import com.adcolony.sdk.AdColony
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.toNetworkParams
import java.lang.ref.WeakReference

/**
 * AdColony: banners and rewarded ads from the zone in each instance's params.
 */
class AdColonyMediationNetwork : MediationNetwork {

    /**
     * Partner params arrive as raw JSON values and are turned into text first. A bad app_id stops
     * before AdColony is called, and a false result from configure becomes InitializationFailed.
     */
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> =
        AdColonyInitParams.createFrom(partner.params.toNetworkParams()).flatMap { initParams ->
            if (AdColony.configure(application, initParams.appId)) success(Unit)
            else error(AdapterLoadError.InitializationFailed)
        }

    /**
     * The banner size goes to the adapter unchanged; application and activity are not used by this
     * factory.
     */
    override fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, BannerAdapter> =
        AdColonyLoadParams.createFrom(params).map { AdColonyBannerAdapter(it, bannerSize) }

    override fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> =
        AdColonyLoadParams.createFrom(params).map { AdColonyFullscreenAdapter(it) }
}
