/*
 * Wraps an AdAdapterFactory so that every adapter its create returns is wrapped in
 * AdAdapterWithBackgroundMaskSupport, while all other factory members delegate unchanged to the
 * original factory.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.mask

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory

fun AdAdapterFactory.adsWithBackgroundMask(): AdAdapterFactory = object : AdAdapterFactory by this {
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter {
        // this@adsWithBackgroundMask is the wrapped factory; a plain create call here would
        // resolve to this override and recurse.
        return AdAdapterWithBackgroundMaskSupport(
            this@adsWithBackgroundMask.create(targetConfig, adConfig, customSegmentProperties)
        )
    }
}
