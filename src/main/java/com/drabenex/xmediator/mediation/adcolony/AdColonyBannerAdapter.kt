/*
 * Adapts an AdColony banner ad view to the mediation BannerAdapter contract. load asks AdColony
 * for a view in the zone from loadParams, sized from bannerSize. Results come back through one
 * listener object, which stores the filled view and exposes it through view. That listener also
 * forwards load, click, open and close events to whichever loadListener and showListener are set
 * at that moment.
 */
package com.drabenex.xmediator.mediation.adcolony

import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AdColonyBannerAdapter(
    private val loadParams: AdColonyLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Stays null until a request is filled.
     */
    override var view: View? = null
    override var networkImpressionAware = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var adColonyAdView: AdColonyAdView? = null

    override fun load() {
        AdColony.requestAdView(
            loadParams.zoneId,
            adColonyAdViewListener,
            getRightSize()
        )
    }

    /**
     * Phone maps to BANNER and Tablet maps to LEADERBOARD.
     */
    private fun getRightSize(): AdColonyAdSize {
        return when (bannerSize) {
            BannerSize.Phone -> AdColonyAdSize.BANNER
            BannerSize.Tablet -> AdColonyAdSize.LEADERBOARD
        }
    }

    /**
     * Does nothing when no request was filled, because adColonyAdView is still null then.
     */
    override fun destroy() {
        adColonyAdView?.destroy()
    }

    private val adColonyAdViewListener: AdColonyAdViewListener =
        object : AdColonyAdViewListener() {
            override fun onRequestFilled(ad: AdColonyAdView) {

                adColonyAdView = ad
                // view is set before onLoaded, so the load listener can read it right away.
                view = adColonyAdView

                loadListener?.onLoaded()
            }

            override fun onClicked(ad: AdColonyAdView?) {
                showListener?.onClicked()
            }

            // An unfilled request is reported with the fixed error name NO_FILL.
            override fun onRequestNotFilled(zone: AdColonyZone?) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = "NO_FILL",
                    )
                )
            }

            override fun onClosed(ad: AdColonyAdView?) {
                showListener?.onDismissed()
            }

            override fun onOpened(ad: AdColonyAdView?) {
                showListener?.onShowed()
            }
        }
}
