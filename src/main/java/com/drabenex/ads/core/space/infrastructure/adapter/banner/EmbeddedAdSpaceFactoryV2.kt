/*
 * Builds embedded ad spaces. Each create call asks the adapter factory for an adapter built from
 * the target configuration, the ad-space configuration and the custom segment properties. It then
 * wraps that adapter in an EmbeddedAdSpaceV2 named after the configuration. An injected predicate
 * decides which ad servers this factory serves, and the debug flag is mirrored onto the adapter
 * factory.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.banner

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.domain.banner.EmbeddedAdSpaceV2

class EmbeddedAdSpaceFactoryV2(
    private val adAdapterFactory: EmbeddedAdAdapterFactoryV2,
    private val applies: (adServer: String) -> Boolean,
) : IEmbeddedAdSpaceFactory {

    private var isDebug = false

    override fun appliesFor(adServer: String): Boolean = applies(adServer)

    override fun create(
        targetConfig: EmbeddedAdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): AdSpace {
        val adAdapter = adAdapterFactory.create(
            targetConfig,
            adConfig,
            customSegmentProperties
        )
        return EmbeddedAdSpaceV2(adAdapter, adConfig.name, targetConfig)
    }

    override fun setDebugMode(isDebug: Boolean) {
        this.isDebug = isDebug
        // Mirrors the flag onto the adapter factory so that both hold the same value.
        adAdapterFactory.isDebug = isDebug
    }
}
