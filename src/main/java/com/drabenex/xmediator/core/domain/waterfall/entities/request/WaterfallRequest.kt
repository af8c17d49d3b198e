package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Segmentation

/**
 * What one ad load asks the server for. bannerSize is null for fullscreen formats.
 */
data class WaterfallRequest(
    val test: Boolean,
    val verbose: Boolean,
    val adType: AdType,
    val adUnitID: String,
    val segmentation: Segmentation,
    val prebids: List<Prebid>,
    val adStats: Map<String, Any>,
    val bannerSize: BannerSize?,
)
