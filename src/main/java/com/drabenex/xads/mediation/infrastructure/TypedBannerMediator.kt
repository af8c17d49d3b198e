/*
 * A generic Mediator that delegates banner creation to an injected MediatedBannerViewCreator and
 * reports the given name. loadBannerView hands its arguments, plus the held prebid service, to the
 * creator and returns its view, so network-specific behaviour lives entirely in the creator.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.drabenex.xads.mediation.domain.Mediator

internal class TypedBannerMediator(
    override val name: String,
    private val prebidService: MediationAPI.XPredidService,
    private val bannerViewCreator: MediatedBannerViewCreator

) : Mediator {

    override fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView = bannerViewCreator.create(adUnit, bannerEventListener, context, prebidKeys,prebidService)

}
