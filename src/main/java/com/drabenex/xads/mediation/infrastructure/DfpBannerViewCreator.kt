/*
 * Creates DFP banners and is the only creator here that passes the prebid keys and prebid service
 * on, so that the view can fetch bids before it requests an ad.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView

internal class DfpBannerViewCreator : MediatedBannerViewCreator {
    /**
     * The parameter order differs from the interface, because the view constructor takes the
     * context first.
     */
    override fun create(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>,
        prebidService: MediationAPI.XPredidService
    ): MediatedBannerView = DfpMediatedBannerView(
        context,
        adUnit,
        bannerEventListener,
        prebidService,
        prebidKeys
    )
}
