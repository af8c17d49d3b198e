/*
 * Builds embedded banner adapters that pair a Prebid-aware DFP banner network adapter with
 * tracking and a view loader. Each create call passes the ad space configuration, the resolved
 * view size, the factory's debug flag, the Prebid service and the toggle service into a new
 * DfpBannerAdapterV2. It then wraps that adapter in an EmbeddedAdAdapter whose loader gets its own
 * fresh BannerViewHandler.
 */
package com.drabenex.ads.google.dfp.banner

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
 * When no toggleService is passed, the default is taken from CoreDI once, at construction, and
 * every adapter built by this factory shares it.
 */
internal class PrebidEmbeddedAdAdapterFactoryV2(
    private val trackingService: TrackingService,
    override var isDebug: Boolean = false,
    private val prebidService: PrebidService,
    private val toggleService: ToggleService = CoreDI.toggleService()
) : EmbeddedAdAdapterFactoryV2 {

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): IEmbeddedAdapterV2 {
        // The cast throws ClassCastException for any configuration that is not an
        // AdAdapterConfiguration. isDebug is read at each call, so changing it affects only
        // adapters created afterwards.
        val networkAdapter = DfpBannerAdapterV2(
            adConfig = adConfig as AdAdapterConfiguration,
            customSegmentProperties = customSegmentProperties,
            targetViewSize = embeddedTargetViewSize(targetConfig),
            isDebug = isDebug,
            prebidService = prebidService,
            toggleService = toggleService
        )

        // Each call builds a new Tracker, handler and loader, so separate adapters share only
        // trackingService.
        return EmbeddedAdAdapter(
            tracker = Tracker(trackingService),
            loader = EmbeddedAdAdapterLoader(
                bannerViewHandler = BannerViewHandler(),
                networkAdapter = networkAdapter
            )
        )
    }

    private fun embeddedTargetViewSize(targetConfig: AdTargetConfig): EmbeddedTargetViewSize {
        // Any target config that is not an EmbeddedAdTargetConfig, or one whose targetViewSize is
        // null, falls back to MOBILE_LEADERBOARD.
        return (targetConfig as? EmbeddedAdTargetConfig)?.targetViewSize ?: EmbeddedTargetViewSize.MOBILE_LEADERBOARD
    }
}
