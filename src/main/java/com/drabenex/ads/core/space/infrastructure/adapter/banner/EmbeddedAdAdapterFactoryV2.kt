/*
 * Creates the banner adapter for a target, a space configuration and segment properties, and
 * carries a settable debug flag.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.banner

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.banner.IEmbeddedAdapterV2

interface EmbeddedAdAdapterFactoryV2 {
    var isDebug: Boolean

    fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): IEmbeddedAdapterV2
}
