/*
 * Builds MoPub-backed embedded ad adapters: create makes one MoPubView, then passes it both to the
 * EmbeddedAdAdapter as its view and to the MopubBannerAdapter that loads into it, with a new
 * Tracker over the shared tracking service for each adapter.
 */
package com.drabenex.ads.mopub

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.applicationContext
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory
import com.mopub.mobileads.MoPubView

/**
 * isDebug is mutable and read at each create call, so changing it affects only adapters built
 * afterwards.
 */
class MopubEmbeddedAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean = false
) :
    EmbeddedAdAdapterFactory {

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): IEmbeddedAdapter {
        val view = MoPubView(targetConfig.applicationContext)
        // The adConfig cast throws ClassCastException when adConfig is not an
        // AdAdapterConfiguration.
        return EmbeddedAdAdapter(
            view,
            Tracker(trackingService),
            EmbeddedAdAdapterLoader(
                MopubBannerAdapter(
                    view,
                    adConfig as AdAdapterConfiguration,
                    isDebug
                )
            )
        )
    }
}
