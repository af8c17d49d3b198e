/*
 * A named ad network that loads a banner for an ad unit and prebid keys, or returns null instead
 * of a view.
 */
package com.drabenex.xads.mediation.domain

import android.content.Context

interface Mediator {
    val name: String
    fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView?
}
