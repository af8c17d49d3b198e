/*
 * Builds version-two MoPub banner adapters; unlike the first factory, it creates no view, and
 * instead gives the loader a new BannerViewHandler next to a MopubBannerAdapterV2, with a new
 * Tracker over the shared tracking service.
 */
package com.drabenex.ads.mopub.banner

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.BannerViewHandler
import com.drabenex.ads.core.space.domain.adapter.banner.IEmbeddedAdapterV2
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.banner.EmbeddedAdAdapterFactoryV2
import com.drabenex.xads.xmediator.embedded.v2.bannerV2.EmbeddedAdAdapter
import com.drabenex.xads.xmediator.embedded.v2.bannerV2.EmbeddedAdAdapterLoader

class MopubEmbeddedAdAdapterFactoryV2(
    private val trackingService: TrackingService,
    override var isDebug: Boolean = false
) :
    EmbeddedAdAdapterFactoryV2 {

    /**
     * Each call returns independent objects; adConfig must be an AdAdapterConfiguration or the
     * cast throws ClassCastException, and isDebug is read at call time, so later changes reach
     * only adapters built afterwards.
     */
    override fun create(targetConfig: AdTargetConfig, adConfig: AdSpaceConfiguration, customSegmentProperties: CustomSegmentProperties): IEmbeddedAdapterV2 {
        return EmbeddedAdAdapter(
            Tracker(trackingService),
            EmbeddedAdAdapterLoader(
                BannerViewHandler(),
                MopubBannerAdapterV2(
                    adConfig as AdAdapterConfiguration,
                    isDebug
                )
            )
        )
    }
}
