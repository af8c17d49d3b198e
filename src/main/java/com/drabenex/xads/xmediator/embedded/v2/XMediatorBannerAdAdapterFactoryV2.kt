/*
 * Builds the XMediator banner adapter for an embedded ad space and wraps it in the bannerV2
 * EmbeddedAdAdapter. That adapter gets a new Tracker and a loader that owns a new
 * BannerViewHandler. The banner size comes from the target config, and the ad config must be an
 * AdAdapterConfiguration. The toggle service is consulted on every create call. Each call returns
 * a fresh adapter chain that shares the factory's tracking and prebid services.
 */
package com.drabenex.xads.xmediator.embedded.v2

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.core.space.domain.adapter.BannerViewHandler
import com.drabenex.ads.core.space.domain.adapter.banner.IEmbeddedAdapterV2
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.banner.EmbeddedAdAdapterFactoryV2
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.xads.xmediator.embedded.v2.bannerV2.EmbeddedAdAdapter
import com.drabenex.xads.xmediator.embedded.v2.bannerV2.EmbeddedAdAdapterLoader

/**
 * toggleService defaults to the CoreDI instance, which is resolved when the factory is
 * constructed. isDebug is a var, so changing it affects every later create call.
 */
class XMediatorBannerAdAdapterFactoryV2(
    private val trackingService: TrackingService,
    override var isDebug: Boolean = false,
    private val prebidService: PrebidService,
    private val toggleService: ToggleService = CoreDI.toggleService()
) : EmbeddedAdAdapterFactoryV2 {

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): IEmbeddedAdapterV2 {
        val embeddedTargetViewSize = embeddedTargetViewSize(targetConfig)
        // The unchecked cast throws ClassCastException when adConfig is any other
        // AdSpaceConfiguration implementation.
        val xMediatorBannerAdapter =
            XMediatorBannerAdapter(
                adConfig as AdAdapterConfiguration,
                isDebug,
                embeddedTargetViewSize,
                prebidService = prebidService
            )
        // Either way the bannerV2 EmbeddedAdAdapter and its loader are used.
        return if (toggleService.isBannerFixStatesEnabled()) {
            getEmbeddedAdAdapter(xMediatorBannerAdapter)
        } else {
            getEmbeddedAdAdapterV2(xMediatorBannerAdapter)
        }
    }

    private fun getEmbeddedAdAdapterV2(xMediatorBannerAdapter: XMediatorBannerAdapter) =
        EmbeddedAdAdapter(
            Tracker(trackingService = trackingService), EmbeddedAdAdapterLoader(
                BannerViewHandler(), xMediatorBannerAdapter
            )
        )

    private fun getEmbeddedAdAdapter(xMediatorBannerAdapter: XMediatorBannerAdapter) =
        EmbeddedAdAdapter(
            Tracker(trackingService), EmbeddedAdAdapterLoader(
                BannerViewHandler(), xMediatorBannerAdapter
            )
        )


    private fun embeddedTargetViewSize(targetConfig: AdTargetConfig): EmbeddedTargetViewSize {
        // A target that is not an EmbeddedAdTargetConfig falls back to MOBILE_LEADERBOARD instead
        // of failing.
        return (targetConfig as? EmbeddedAdTargetConfig)?.targetViewSize
            ?: EmbeddedTargetViewSize.MOBILE_LEADERBOARD
    }
}
