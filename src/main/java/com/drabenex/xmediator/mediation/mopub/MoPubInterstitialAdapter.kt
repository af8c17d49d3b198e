/*
 * Wraps one MoPub interstitial behind the InterstitialAdapter contract. onLoad builds the
 * interstitial from the held activity and load params, attaches a listener and starts the request;
 * onShowed and onDestroy then act on that same instance. The listener turns MoPub callbacks into
 * calls on the inherited loadListener and showListener. A failure callback goes to one of those
 * two, depending on whether a show listener is set yet.
 */
package com.drabenex.xmediator.mediation.mopub

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import java.lang.ref.WeakReference

internal class MoPubInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: MoPubLoadParams
) : InterstitialAdapter() {

    /**
     * Null until onLoad finds a live activity; until then onShowed and onDestroy do nothing and
     * isReady is false.
     */
    private var interstitial: MoPubInterstitial? = null

    override fun isReady(): Boolean =
        interstitial?.isReady == true

    override fun onLoad() {
        // The activity is held weakly and may already be collected; if so, no interstitial is
        // created and the load fails at once with MISSING_ACTIVITY.
        val activity = activityWeakReference.get()
        if (activity != null) {
            interstitial = MoPubInterstitial(activity, loadParams.adunitId).apply {
                interstitialAdListener = createListener()
                // Keywords are set only when the params carry them.
                loadParams.keywords?.let {
                    keywords = it
                }
            }
            interstitial?.load()
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY", null))
        }
    }

    override fun onShowed(activity: Activity) {
        interstitial?.show()
    }

    override fun onDestroy() {
        interstitial?.destroy()
    }

    private fun createListener() = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            loadListener?.onLoaded()
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial) {
            showListener?.onShowed()
            // MoPub's shown callback is reported as both the show and the network impression.
            showListener?.onNetworkImpression()
        }

        override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
            XMediatorLogger.warning {
                "(MoPub) onInterstitialFailed: $loadParams-${errorCode.name}"
            }

            // MoPub uses one callback for load and show failures, so isLoading picks the target:
            // with no show listener but a load listener it is a load failure, otherwise a show
            // failure.
            if (isLoading()) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorCode.mapCodeToInt(),
                        errorCode.mapNameToString()
                    )
                )
            } else {
                // The show error takes errorCode.intCode directly, whereas the load error above
                // goes through mapCodeToInt.
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        errorCode.intCode,
                        errorCode.mapNameToString()
                    )
                )
            }
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
            showListener?.onDismissed()
        }

        override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
            showListener?.onClicked()
        }
    }

    // Still loading while no show listener has been attached yet
    private fun isLoading() = showListener == null && loadListener != null

}
