/*
 * Makes banner spaces for the ad servers it applies to, from a container target and a
 * configuration.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

interface IEmbeddedAdSpaceFactory {
    fun appliesFor(adServer: String): Boolean

    fun create(
        targetConfig: EmbeddedAdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): AdSpace

    fun setDebugMode(isDebug: Boolean)
}
