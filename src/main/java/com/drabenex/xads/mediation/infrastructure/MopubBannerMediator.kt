/*
 * Wires MoPub banners into the mediation layer. The provider wraps a MoPubBannerViewCreator in a
 * TypedBannerMediator named "mopub". Two MoPubView extensions adapt the view itself: setListener
 * forwards MoPub banner callbacks to a BannerEventListener with empty maps, and
 * fixLayoutParamsForLoad resizes detached views before a load.
 */
package com.drabenex.xads.mediation.infrastructure

import android.util.Size
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.Mediator
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

private val defaultBannerSize = Size(320, 50)

fun provideMopubBannerMediator(prebidService: MediationAPI.XPredidService): Mediator =
    TypedBannerMediator(
        "mopub", prebidService, MoPubBannerViewCreator()
    )

internal fun MoPubView.setListener(bannerEventListener: BannerEventListener) {
    bannerAdListener = object : MoPubView.BannerAdListener {
        // A successful load reports loaded and then impression, both with empty metadata, so the
        // impression is counted at load time.
        override fun onBannerLoaded(moPubView: MoPubView) {
            bannerEventListener.onBannerLoaded(mapOf())
            bannerEventListener.onBannerImpression(mapOf())
        }

        override fun onBannerFailed(moPubView: MoPubView?, errorCode: MoPubErrorCode?) {
            bannerEventListener.onBannerFailed(mapOf())
        }

        override fun onBannerClicked(moPubView: MoPubView?) {
            bannerEventListener.onBannerClicked(mapOf())
        }

        // Expand and collapse events are not forwarded to the listener.
        override fun onBannerExpanded(moPubView: MoPubView?) {
        }

        override fun onBannerCollapsed(moPubView: MoPubView?) {
        }
    }
}

// Detached views get the default banner size so the load request has valid dimensions
internal fun MoPubView.fixLayoutParamsForLoad() {
    // Views without layoutParams are left untouched, and attached views keep whatever size their
    // parent gave them.
    if (parent == null && layoutParams != null) {
        layoutParams.width = defaultBannerSize.width
        layoutParams.height = defaultBannerSize.height
    }
}
