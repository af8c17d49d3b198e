package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * What each network package offers the SDK. The ad server names the implementing class by its
 * classname; the class needs a public constructor without arguments. A network that bids also
 * implements ClientBidderNetwork or ServerBidderNetwork. Formats a network lacks answer
 * UnsupportedType.
 */
interface MediationNetwork {

    /**
     * Starts the network's SDK with the partner's params. The SDK calls it once per network
     * until it succeeds.
     */
    suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit>

    fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, BannerAdapter> = error(AdapterLoadError.UnsupportedType)

    fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> = error(AdapterLoadError.UnsupportedType)

    fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> = error(AdapterLoadError.UnsupportedType)
}
