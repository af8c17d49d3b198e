/*
 * Adapts the Fyber Inneractive fullscreen SDK to InterstitialAdapter. onLoad creates an ad spot,
 * attaches a fullscreen controller to it and requests an ad built from FyberLoadParams. The spot's
 * request listener turns success or failure into loadListener calls. onShowed then attaches a
 * presentation listener and shows the ad on the given Activity, forwarding impression, click,
 * dismiss and error events to showListener. The spot and controller are shared lateinit state that
 * only onLoad fills.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberInterstitialAdapter(
    private val fyberLoadParams: FyberLoadParams,
    private val activity: Activity
) : InterstitialAdapter() {

    /**
     * Set only in onLoad, so onLoad must run before isReady, onShowed or onDestroy; reading an
     * unset lateinit throws.
     */
    private lateinit var controller: InneractiveFullscreenUnitController
    private lateinit var spot: InneractiveAdSpot

    /**
     * Readiness is whatever the spot reports, so it stays false until the SDK has a filled ad.
     */
    override fun isReady(): Boolean = spot.isReady

    /**
     * Order matters: createController registers the controller on the spot, so the spot has to
     * exist first. The request goes out only after both are wired.
     */
    override fun onLoad() {
        createSpot()
        createController()
        performAdRequest()
    }

    override fun onShowed(activity: Activity) {
        // The events listener is set at show time, so show callbacks start here; load results
        // come through the spot's request listener instead.
        controller.eventsListener = FyberPresentListener()
        controller.show(activity)
    }

    /**
     * Both are released, but the lateinit fields keep pointing at the destroyed objects, so the
     * adapter is not reusable after this.
     */
    override fun onDestroy() {
        spot.destroy()
        controller.destroy()
    }

    private fun createController() {
        controller = InneractiveFullscreenUnitController()
        spot.addUnitController(controller)
    }

    private fun createSpot() {
        spot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun performAdRequest() {
        // The listener is registered before requestAd so it is in place when the request's outcome
        // is reported.
        spot.setRequestListener(FyberLoadListener())
        spot.requestAd(buildAdRequest())
    }

    private fun buildAdRequest(): InneractiveAdRequest {
        val request = InneractiveAdRequest(fyberLoadParams.spotId)
        // Optional settings are applied only when present. A null keeps whatever the request's own
        // default is.
        fyberLoadParams.keywords?.let { request.keywords = it }
        fyberLoadParams.muteVideo?.let { request.setMuteVideo(it) }

        return request
    }

    inner class FyberLoadListener : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            // loadListener is nullable, so load results are dropped when no listener is attached.
            loadListener?.onLoaded()
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, error: InneractiveErrorCode) {
            // The SDK error code reaches callers only as the name produced by mapNameToString.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = mapNameToString(error))
            )
        }
    }

    inner class FyberPresentListener : InneractiveFullscreenAdEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            showListener?.onShowed()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            showListener?.onClicked()
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
            showListener?.onDismissed()
        }

        /**
         * These events have no matching show callback.
         */
        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
            // Do nothing
        }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
            // Do nothing
        }

        override fun onAdEnteredErrorState(
            adSpot: InneractiveAdSpot,
            error: InneractiveUnitController.AdDisplayError
        ) {
            // The SDK's display error is discarded, and the fixed adapterCode is reported whatever
            // went wrong.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(adapterCode = -1)
            )
        }
    }
}
