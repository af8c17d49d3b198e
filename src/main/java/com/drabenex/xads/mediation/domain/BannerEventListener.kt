/*
 * Banner callbacks for impression, load, failure, click and prebid events, each receiving a map of
 * event properties.
 */
package com.drabenex.xads.mediation.domain

interface BannerEventListener {
    fun onBannerImpression(properties: Map<String, Any>)

    fun onBannerLoaded(properties: Map<String, Any>)

    fun onBannerFailed(properties: Map<String, Any>)

    fun onBannerClicked(properties: Map<String, Any>)

    fun onBannerPrebid(properties: Map<String, Any>)
}
