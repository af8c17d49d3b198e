/*
 * Fetches prebid bids on the IO dispatcher and turns them into tracking properties and a list of
 * prebid responses for the fullscreen adapter. Each getPrebids call overwrites both property sets
 * before firing a PREBID event, so the event carries that run's properties. clear resets the
 * properties to empty. Only successful bids that have a cpm and a prebidder id found in
 * prebidderIdMap survive the mapping.
 */
package com.drabenex.xads.xmediator.tracking

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidServiceWrapper
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XMediatorPrebidServiceWrapper(
    private val prebidService: PrebidService,
    private val adConfig: AdAdapterConfiguration
) : PrebidServiceWrapper<List<PrebidResponse>> {

    /**
     * Optional listener; while it is null, the PREBID event is dropped.
     */
    override var notifyEvent: ((AdSpaceEvent) -> Unit)? = null

    override var prebidExtraProperties: CustomTrackingProperties =
        CustomTrackingProperties.emptyTrackingProperties

    override var bidsExtraProperties: CustomTrackingProperties =
        CustomTrackingProperties.emptyTrackingProperties

    private val prebidStatsFactory: PrebidStatsFactory = PrebidStatsFactory()

    override suspend fun getPrebids(prebidConfiguration: PrebidConfiguration): List<PrebidResponse> =
        withContext(Dispatchers.IO) {
            val results = prebidService.getBids(prebidConfiguration)

            // These are set before notifyPrebidEvent because getPrebidEvent reads
            // prebidExtraProperties at the moment of the call.
            prebidExtraProperties =
                CustomTrackingProperties.from(prebidStatsFactory.buildPrebidProperties(results))
            bidsExtraProperties =
                CustomTrackingProperties.from(prebidStatsFactory.buildPrebidCpmProperties(results))

            notifyPrebidEvent()

            mapToPrebidResponse(results)
        }

    override fun clear() {
        // notifyEvent is left in place; only the tracking properties go back to empty.
        prebidExtraProperties = CustomTrackingProperties.emptyTrackingProperties
        bidsExtraProperties = CustomTrackingProperties.emptyTrackingProperties
    }

    private fun notifyPrebidEvent() {
        notifyEvent?.invoke(getPrebidEvent())
    }

    private fun getPrebidEvent() =
        AdSpaceEvent(
            AdSpaceEventType.PREBID,
            adConfig,
            prebidExtraProperties
        )

    private fun mapToPrebidResponse(prebidResults: PrebidResults): List<PrebidResponse> {
        // Bids that are not SuccessBid are removed first; for example, three bids, one not a
        // SuccessBid and one with an unknown prebidder id, yield one response.
        return prebidResults.bids.filterIsInstance<SuccessBid>().mapNotNull { it.toPrebidResponse() }
    }

    private fun SuccessBid.toPrebidResponse(): PrebidResponse? = run {
        cpm?.let {
            // The cpm is narrowed to Float; a null cpm yields null, so the bid is skipped.
            val ecpm = it.toFloat()

            prebidderIdMap[prebidderId]?.let { name ->
                PrebidResponse(name, ecpm, bidDictionary)
            }
        }
    }
}
