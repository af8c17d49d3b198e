/*
 * Creates banner views for the XMediator network. create passes each argument by name into a new
 * XMediatorMediatedBannerView, so every call yields a fresh view bound to that ad unit, listener,
 * context, prebid keys and prebid service.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView

/**
 * The creator holds no state of its own, so one instance can serve every load made by its
 * mediator.
 */
class XMediatorBannerViewCreator :
    MediatedBannerViewCreator {
    override fun create(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>,
        prebidService: MediationAPI.XPredidService
    ): MediatedBannerView =
        XMediatorMediatedBannerView(
            context = context,
            adUnit = adUnit,
            bannerEventListener = bannerEventListener,
            prebidService = prebidService,
            prebidKeys = prebidKeys,
        )

}
