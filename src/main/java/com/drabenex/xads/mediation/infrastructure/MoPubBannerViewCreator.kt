/*
 * Builds MoPub banners from the context, ad unit and listener alone. The prebid keys and prebid
 * service are accepted to fit the creator contract but are not passed to the view.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView

internal class MoPubBannerViewCreator : MediatedBannerViewCreator {
    override fun create(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>,
        prebidService: MediationAPI.XPredidService
    ): MediatedBannerView = MoPubMediatedBannerView(context, adUnit, bannerEventListener)
}
