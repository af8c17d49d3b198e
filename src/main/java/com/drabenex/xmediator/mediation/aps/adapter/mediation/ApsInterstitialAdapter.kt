/*
 * Loads and shows an APS interstitial from an APS bid response. onLoad builds a DTBAdInterstitial
 * on the weakly held activity and fetches the ad with the response's bid info. The inner listener
 * then sets the shared loaded flag, forwards load results to loadListener and forwards show events
 * to showListener. onShowed does nothing unless onLoad has created the view, and onDestroy drops
 * the view so isReady turns false.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

class ApsInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs with a live activity, and null again after onDestroy.
     */
    private var adView: DTBAdInterstitial? = null
    private var loaded = false

    /**
     * This is true once onAdLoaded has fired for the view, and false again after onAdFailed or
     * onDestroy.
     */
    override fun isReady(): Boolean {
        return adView != null && loaded
    }

    override fun onLoad() {
        // The activity may have been garbage collected since the reference was taken. In that case
        // the load fails at once and no view is created.
        val activity = activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        adView = DTBAdInterstitial(activity, InterstitialListener())
        adView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
    }

    override fun onShowed(activity: Activity) {
        adView?.show()
    }

    override fun onDestroy() {
        adView = null
    }

    /**
     * Inner so its callbacks can write loaded and reach the outer adapter's listeners.
     */
    inner class InterstitialListener : DTBAdInterstitialListener {

        override fun onAdLoaded(view: View?) {
            loaded = true
            loadListener?.onLoaded()
        }

        override fun onAdFailed(view: View?) {
            loaded = false
            // The failure callback passes only a view, so the error code is reported as 0.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(view: View?) {
            showListener?.onClicked()
        }

        override fun onAdOpen(view: View?) {
            showListener?.onShowed()
        }

        override fun onAdClosed(view: View?) {
            showListener?.onDismissed()
        }

        override fun onImpressionFired(view: View?) {
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(view: View?) {}
    }
}
