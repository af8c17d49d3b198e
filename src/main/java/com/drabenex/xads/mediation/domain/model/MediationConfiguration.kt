package com.drabenex.xads.mediation.domain.model

import com.drabenex.xads.mediation.domain.BannerEventListener

/**
 * One banner request: the ad unit, who hears its events, the mediator's name and the prebid keys.
 */
data class MediationConfiguration(
    val adUnit: String,
    val bannerEventListener: BannerEventListener,
    val mediator: String,
    val prebidKeys: Map<String, String>
)
