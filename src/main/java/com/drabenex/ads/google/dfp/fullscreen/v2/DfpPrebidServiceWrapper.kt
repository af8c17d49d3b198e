/*
 * Fetches Prebid bids off the main thread and keeps tracking properties derived from them.
 * getPrebids switches to Dispatchers.IO and asks PrebidService for bids. It then replaces the
 * general and CPM property sets using PrebidStatsFactory, reports a PREBID AdSpaceEvent carrying
 * the general set, and returns the results. clear resets both sets to empty.
 */
package com.drabenex.ads.google.dfp.fullscreen.v2

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidServiceWrapper
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DfpPrebidServiceWrapper(
    private val prebidService: PrebidService,
    private val adConfig: AdAdapterConfiguration
) : PrebidServiceWrapper<PrebidResults> {

    override var notifyEvent: ((AdSpaceEvent) -> Unit)? = null

    private val prebidStatsFactory = PrebidStatsFactory()

    override var prebidExtraProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    override var bidsExtraProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    override suspend fun getPrebids(prebidConfiguration: PrebidConfiguration): PrebidResults {
        return withContext(Dispatchers.IO) {
            val prebidResults = prebidService.getBids(prebidConfiguration)
            // Both property sets are replaced before the event is built, so the PREBID event
            // carries this fetch's values and not stale ones.
            prebidExtraProperties = CustomTrackingProperties.from(prebidStatsFactory.buildPrebidProperties(prebidResults))
            bidsExtraProperties = CustomTrackingProperties.from(prebidStatsFactory.buildPrebidCpmProperties(prebidResults))
            // notifyEvent is called on the IO dispatcher, so the callback must not assume it runs
            // on the main thread.
            notifyPrebidEvent()
            prebidResults
        }
    }

    override fun clear() {
        prebidExtraProperties = CustomTrackingProperties.emptyTrackingProperties
        bidsExtraProperties = CustomTrackingProperties.emptyTrackingProperties
    }

    private fun notifyPrebidEvent() {
        // With no callback set, no event is sent, but the properties are still stored.
        notifyEvent?.let { notify -> notify(getPrebidEvent()) }
    }

    private fun getPrebidEvent() =
        AdSpaceEvent(AdSpaceEventType.PREBID, adConfig, prebidExtraProperties)

}
