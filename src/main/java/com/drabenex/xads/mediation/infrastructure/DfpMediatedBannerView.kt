/*
 * Wraps a PublisherAdView whose ad load waits on prebid bids. Construction configures the view,
 * and then a main-scope coroutine fetches bids, turns them into a publisher ad request, notifies
 * the listener and loads. Lifecycle calls go to the view, and destroy also cancels the bid
 * coroutine.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DfpMediatedBannerView(
    context: Context,
    adUnit: String,
    bannerEventListener: BannerEventListener,
    prebidService: MediationAPI.XPredidService,
    prebidKeys: Map<String, String>
) : MediatedBannerView {

    override val view: View get() = dfpView

    /**
     * MainScope runs on the main dispatcher, so loadAd and the prebid listener call happen on the
     * main thread.
     */
    private val coroutineScope = MainScope()
    private val job: Job

    /**
     * Initialized before the init block, since initializers run in declaration order, so the
     * coroutine can read dfpView.
     */
    private val dfpView: PublisherAdView = PublisherAdView(context).apply {
        setAdSizes(AdSize.BANNER)
        adUnitId = adUnit
        setListener(bannerEventListener)
    }

    init {
        // The job is kept so that onDestroy can cancel a bid fetch that has not finished yet.
        job = coroutineScope.launch {
            val result = prebidService.getBids(MediationAPI.MediationPrebidConfiguration(prebidKeys))
            val adRequest = result.toPublisherAdRequest(dfpView.context)
            // The listener is notified with an empty map just before the load starts.
            bannerEventListener.onBannerPrebid(mapOf())
            dfpView.loadAd(adRequest)
        }
    }

    override fun onResume() {
        dfpView.resume()
    }

    override fun onPause() {
        dfpView.pause()
    }

    override fun onDestroy() {
        // Cancelling before destroy stops a coroutine that has not yet reached loadAd from loading
        // into the destroyed view.
        job.cancel()
        dfpView.destroy()
    }
}
