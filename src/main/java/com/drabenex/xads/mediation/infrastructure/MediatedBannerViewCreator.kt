/*
 * Factory contract for mediated banners. Each mediator supplies an implementation that turns an ad
 * unit, a listener, a context and prebid inputs into a banner view.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView

internal interface MediatedBannerViewCreator {
    fun create(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>,
        prebidService: MediationAPI.XPredidService
    ): MediatedBannerView
}
