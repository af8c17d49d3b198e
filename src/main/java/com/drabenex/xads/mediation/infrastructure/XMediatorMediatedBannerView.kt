package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.drabenex.xads.mediation.infrastructure.mediators.XMediatorParser
import com.drabenex.xmediator.core.delivery.BannerFactory
import com.drabenex.xmediator.core.domain.banner.BannerSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Wraps an XMediator banner. Building an instance starts the first prebid and load at once; no
 * separate load call is needed.
 */
class XMediatorMediatedBannerView(
    context: Context,
    adUnit: String,
    bannerEventListener: BannerEventListener,
    prebidService: MediationAPI.XPredidService,
    prebidKeys: Map<String, String>
) : MediatedBannerView {

    private val job: Job
    /**
     * MainScope runs on the main dispatcher, so the prebid callback and banner.load happen on the
     * UI thread.
     */
    private val coroutineScope: CoroutineScope = MainScope()
    private val banner = BannerFactory.create(
        context = context,
        placementId = adUnit,
        preferredSize = BannerSize.Phone,
        activityContext = false,
        allowAutoRefresh = isEnabled("xmediator_banner_autorefresh_enabled")
    ) {
        prebidService
            .getBids(MediationAPI.MediationPrebidConfiguration(prebidKeys))
            .toPrebidResponse()
            .also { bannerEventListener.onBannerPrebid(mapOf()) }
    }

    init {
        // The listener is attached before the load is launched, so events from the first load
        // reach it.
        setListener(banner, adUnit, bannerEventListener)
        // Bids must be fetched before the first load because load takes the prebid results as its
        // argument.
        job = coroutineScope.launch {
            val prebidResults = prebidService
                .getBids(MediationAPI.MediationPrebidConfiguration(prebidKeys))
                .toPrebidResponse()

            bannerEventListener.onBannerPrebid(XMediatorParser.parse(adUnit))

            banner.load(prebidResults)
        }
    }

    override fun getView(): View {
        // Throws if the banner has no view yet.
        return banner.view!!
    }

    override fun onResume() {
        banner.resume()
    }

    override fun onPause() {
        banner.pause()
    }

    override fun onDestroy() {
        // Cancelled before destroy so a prebid still in flight never calls load on a destroyed
        // banner.
        job.cancel()
        banner.destroy()
    }
}
