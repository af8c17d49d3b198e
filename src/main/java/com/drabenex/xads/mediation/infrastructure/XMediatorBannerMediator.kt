/*
 * Adapts the XMediator banner SDK to the mediation layer. provideXMediatorBannerMediator wraps an
 * XMediatorBannerViewCreator in a TypedBannerMediator named "xmediator". Banner.setListener
 * forwards SDK click, load-failure and load events to a BannerEventListener, each carrying
 * XMediatorParser.parse of the ad unit. The file also holds a toggle tag name, a map from bid keys
 * to prebidder names, and a toggle check against XTags.
 */
package com.drabenex.xads.mediation.infrastructure

import com.drabenex.tags.XTags
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.Mediator
import com.drabenex.xads.mediation.infrastructure.mediators.XMediatorParser
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerListener
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

const val xmediatorBannerAutorefreshEnabled = "xmediator_banner_autorefresh_enabled"
/**
 * Several keys share one prebidder name: "aps_int" and "aps_ban" both map to "aps", and any key
 * not listed has no entry.
 */
val prebidderIdMap = mapOf(
    "ra_int" to "richaudience",
    "ra_int_vid" to "richaudience",
    "ra_ban" to "richaudience",
    "ra_vid" to "richaudience",
    "aps_int" to "aps",
    "aps_int_vid" to "aps",
    "aps_vid" to "aps",
    "aps_ban" to "aps",
    "cr_ban" to "criteo",
    "cr_int" to "criteo",
)

internal fun Banner.setListener(adUnit: String, bannerEventListener: BannerEventListener) {
    listener = object : BannerListener {
        override fun onClicked() {
            bannerEventListener.onBannerClicked(XMediatorParser.parse(adUnit))
        }

        // Dismissal, show and show-failure events are not forwarded to the listener.
        override fun onDismissed() {}

        override fun onFailedToLoad(
            loadError: LoadError
        ) { // TODO check what to do with this error
            bannerEventListener.onBannerFailed(XMediatorParser.parse(adUnit))
        }

        // As in the MoPub adapter, a load reports loaded and then impression, and each event
        // parses the ad unit separately.
        override fun onLoaded(waterfallResult: WaterfallResult) {
            bannerEventListener.onBannerLoaded(XMediatorParser.parse(adUnit))
            bannerEventListener.onBannerImpression(XMediatorParser.parse(adUnit))
        }

        override fun onShowed() {}

        override fun onFailedToShow(showError: ShowError) {}
    }
}

/**
 * Returns true only when the tag is present under the "toggles" category in XTags.
 */
private fun isEnabled(tag: String): Boolean =
    XTags.contains(
        category = XTags.CategoryName("toggles"),
        tag = XTags.TagName(tag)
    )

fun provideXMediatorBannerMediator(prebidService: MediationAPI.XPredidService): Mediator =
    TypedBannerMediator(
        name = "xmediator",
        prebidService = prebidService,
        bannerViewCreator = XMediatorBannerViewCreator()
    )
