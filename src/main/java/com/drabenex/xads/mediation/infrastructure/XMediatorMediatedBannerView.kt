/*
 * Wraps a mediation Banner as a MediatedBannerView. Construction creates the banner, attaches the
 * listener and launches a main-scope coroutine that requests bids, reports the prebid event and
 * then loads. The lifecycle methods forward to the banner.
 */
package com.drabenex.xads.mediation.infrastructure

import android.app.Activity
import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.drabenex.xads.mediation.infrastructure.mediators.XMediatorParser
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class XMediatorMediatedBannerView(
    context: Context,
    adUnit: String,
    bannerEventListener: BannerEventListener,
    prebidService: MediationAPI.XPredidService,
    prebidKeys: Map<String, String>
) : MediatedBannerView {

    /**
     * Kept so onDestroy can cancel the startup coroutine.
     */
    private val job: Job
    private val coroutineScope: CoroutineScope = MainScope()
    /**
     * The cast throws ClassCastException when the context is not an Activity, so only Activity
     * contexts can build this view.
     */
    private val banner = Banner.create(
        activity = context as Activity,
        adUnitId = adUnit,
        bannerSize = BannerSize.Phone
    )

    init {
        banner.setListener(adUnit, bannerEventListener)
        // Bids for the prebid keys are fetched and reported before the first load; the banner
        // then runs its own bidding on each load.
        job = coroutineScope.launch {
            prebidService.getBids(MediationAPI.MediationPrebidConfiguration(prebidKeys))

            bannerEventListener.onBannerPrebid(XMediatorParser.parse(adUnit))

            banner.load()
        }
    }

    // Throws once the banner is destroyed.
    override val view: View get() = banner.view

    override fun onResume() {
        banner.resume()
    }

    override fun onPause() {
        banner.pause()
    }

    override fun onDestroy() {
        // Cancelled first, so a cancellable startup coroutine does not go on to call load after
        // destroy.
        job.cancel()
        banner.destroy()
    }
}
