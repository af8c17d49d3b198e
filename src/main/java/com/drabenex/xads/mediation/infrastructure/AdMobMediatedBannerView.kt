/*
 * Wraps an AdMob AdView as a mediated banner. Construction sets the size and ad unit, starts a
 * load and attaches the listener. The host's resume, pause and destroy calls are then forwarded to
 * the same AdView.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdMobMediatedBannerView(
    context: Context,
    adUnit: String,
    bannerEventListener: BannerEventListener
) : MediatedBannerView {

    /**
     * Built once per instance, and the load starts inside this initializer, so creating the object
     * already sends an ad request.
     */
    private val adMobView: AdView = AdView(context).apply {
        adSize = AdSize.BANNER
        adUnitId = adUnit
        loadAd(createAdRequest())
        setListener(bannerEventListener)
    }

    override val view: View get() = adMobView

    override fun onResume() {
        adMobView.resume()
    }

    override fun onPause() {
        adMobView.pause()
    }

    /**
     * Destroy is forwarded without clearing the reference, so view keeps returning the same AdView
     * afterwards.
     */
    override fun onDestroy() {
        adMobView.destroy()
    }
}
