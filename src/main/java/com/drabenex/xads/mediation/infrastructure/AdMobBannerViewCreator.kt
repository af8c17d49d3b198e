/*
 * Builds an AdMob banner from only the context, ad unit and listener. The returned view starts
 * loading an ad as soon as it is constructed, so calling create is enough to request one.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView

internal class AdMobBannerViewCreator : MediatedBannerViewCreator {
    override fun create(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>,
        prebidService: MediationAPI.XPredidService
    ): MediatedBannerView = AdMobMediatedBannerView(context, adUnit, bannerEventListener)
}
