/*
 * Checks two conversions on the builder side. MappedMediationAPIXPredidService passes a
 * MediationPrebidConfiguration to a PrebidService and maps the bids that come back.
 * DraraTixMediationExtras writes a user id and a consent status into a Bundle.
 */
package com.drabenex.builder

import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.domain.FailedBid
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.draratix.android.DraraTixMediationExtras
import com.draratix.android.sdk.consent.ConsentStatus
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.MediationAPI.MediationBid.FailedMediationBid
import com.drabenex.xads.mediation.MediationAPI.MediationBid.SuccessMediationBid
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuilderBridgeTest {

    @Test
    fun prebidBridgeAsksWithTheKeysAndMapsEveryBid() {
        // The fake service stores what it received, so the test can check the forwarded extras
        // after the call.
        var asked: PrebidConfiguration? = null
        val service = object : PrebidService {
            override suspend fun getBids(config: PrebidConfiguration): PrebidResults {
                asked = config
                // One success and one failure, so both bid kinds are mapped. The Float 1.5f is
                // expected back as the Double 1.5.
                return PrebidResults(listOf(SuccessBid("cr_ban", 1.5f, mapOf("hb_pb" to "1.50")), FailedBid("aps_ban", "timeout")))
            }
        }

        val results = runBlocking {
            MappedMediationAPIXPredidService(service).getBids(MediationAPI.MediationPrebidConfiguration(mapOf("slot" to "banner")))
        }

        // The prebidKeys map must arrive unchanged as the extras of the prebid configuration.
        assertEquals(mapOf("slot" to "banner"), asked!!.extras)
        assertEquals(
            listOf(SuccessMediationBid("cr_ban", 1.5, mapOf("hb_pb" to "1.50")), FailedMediationBid("aps_ban", "timeout")),
            results.mediationBids
        )
    }

    @Test
    fun draratixExtrasCarryUserAndConsent() {
        val bundle = DraraTixMediationExtras("user-1", ConsentStatus.CONSENT_STATUS_UNKNOWN).toBundle()
        assertEquals("user-1", bundle.getString(DraraTixMediationExtras.KEY_USER_ID))
        // The consent status is written as a string, and CONSENT_STATUS_UNKNOWN is expected as
        // "0".
        assertEquals("0", bundle.getString(DraraTixMediationExtras.KEY_CONSENT_STATUS))
        // With no arguments, the user id key must be absent from the bundle altogether.
        assertFalse(DraraTixMediationExtras().toBundle().containsKey(DraraTixMediationExtras.KEY_USER_ID))
    }
}
