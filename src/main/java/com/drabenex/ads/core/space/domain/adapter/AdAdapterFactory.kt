/*
 * Creates the fullscreen adapter for a target, a space configuration and segment properties; the
 * cached extension and the server configurators wrap it.
 */
package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties

interface AdAdapterFactory {
    fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): AdAdapter
}
