/*
 * Wraps a MoPubView as a mediated banner. Construction configures the view, and the ad loads once
 * MopubInitializer runs the callback for this ad unit. Resume and pause toggle auto-refresh, and
 * destroy releases the view.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.mopub.mobileads.MoPubView

class MoPubMediatedBannerView(
    context: Context,
    adUnit: String,
    bannerEventListener: BannerEventListener
) : MediatedBannerView {

    private val moPubView: MoPubView = MoPubView(context).apply {
        adUnitId = adUnit
        setTesting(false)
        setListener(bannerEventListener)
    }

    init {
        // view is declared below but is only a getter over moPubView, which is already set at this
        // point.
        MopubInitializer.ifInitialized(view.context, adUnit) {
            moPubView.fixLayoutParamsForLoad()
            moPubView.loadAd()
        }
    }

    override val view: View get() = moPubView

    override fun onResume() {
        moPubView.resumeAutoRefresh()
    }

    override fun onPause() {
        moPubView.pauseAutoRefresh()
    }

    override fun onDestroy() {
        moPubView.destroy()
    }
}
