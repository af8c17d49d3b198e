/*
 * Wraps a MoPubView as an embedded ad. createAd builds the view once, requestLoad loads it, and
 * the banner listener turns MoPub callbacks into ad-space events for the observers held by
 * ObservableSupport. The last error code is kept so FAILED_LOAD tracking properties can carry it.
 * createAd must run before requestLoad, which does nothing without a view.
 */
package com.drabenex.ads.mopub.banner

import android.content.Context
import android.view.View
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.banner.EmbeddedNetworkAdapter
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

/**
 * MoPub banner: loads the MoPubView and reports LOADED, FAILED_LOAD (with the error) and CLICK.
 */
class MopubBannerAdapterV2(
    private val adConfig: AdAdapterConfiguration,
    private val isDebug: Boolean,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport(),
) : EmbeddedNetworkAdapter, Observable<AdSpaceEvent> by observableSupport {

    private var moPubView: MoPubView? = null
    /**
     * Latest failure, cleared at each requestLoad so an old error never reaches a later
     * FAILED_LOAD.
     */
    private var errorCode: MoPubErrorCode? = null

    /**
     * The view is created once and reused.
     */
    override fun createAd(context: Context): View =
        moPubView ?: MoPubView(context).apply {
            adUnitId = adConfig.id
            // The debug flag is passed to setTesting as it stands.
            setTesting(isDebug)
            bannerAdListener = createListener()
        }.also { moPubView = it }

    override fun requestLoad() {
        errorCode = null
        moPubView?.loadAd()
    }

    override fun getAdConfiguration(): AdAdapterConfiguration = adConfig

    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        val properties = CustomTrackingProperties.from("adunit_id" to adConfig.id)
        val error = errorCode
        // Example: a NETWORK_TIMEOUT failure adds error network_timeout; other events, and loads
        // without a stored error, carry only adunit_id.
        return if (adSpaceEventType == AdSpaceEventType.FAILED_LOAD && error != null) {
            properties plus CustomTrackingProperties.from("error" to error.name.lowercase())
        } else properties
    }

    override fun destroy() {
        moPubView?.destroy()
    }

    override fun pause() {
        // Only auto-refresh is paused and resumed; the view itself is left as it is.
        moPubView?.pauseAutoRefresh()
    }

    override fun resume() {
        moPubView?.resumeAutoRefresh()
    }

    override fun notify(event: AdSpaceEvent) {
        observableSupport.notify(event)
    }

    private fun createListener() = object : MoPubView.BannerAdListener {
        override fun onBannerLoaded(banner: MoPubView) {
            notify(AdSpaceEvent(AdSpaceEventType.LOADED, adConfig))
        }

        override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
            // Stored before notify so observers reading FAILED_LOAD properties get this code.
            this@MopubBannerAdapterV2.errorCode = errorCode
            notify(AdSpaceEvent(AdSpaceEventType.FAILED_LOAD, adConfig))
        }

        override fun onBannerClicked(banner: MoPubView) {
            notify(AdSpaceEvent(AdSpaceEventType.CLICK, adConfig))
        }

        // Expand and collapse produce no event.
        override fun onBannerExpanded(banner: MoPubView) = Unit

        override fun onBannerCollapsed(banner: MoPubView) = Unit
    }
}
