/*
 * Exercises banners built by provideMediatorFactory for the admob, dfp and mopub servers inside a
 * Robolectric activity. Every load goes through the private load helper. It creates the mediator,
 * loads the banner and drains the main looper, so queued callbacks reach the listener before
 * assertions run. The listener keeps events in arrival order. The fake XPredidService records each
 * key map it is asked for and answers with one successful bid. Ad units ending in nofill are
 * expected to yield only a failed event.
 */
package com.drabenex.xads

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.MediationAPI.MediationBid.SuccessMediationBid
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.drabenex.xads.mediation.domain.provideMediatorFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediatedBannerTest {

    /**
     * setup() takes the activity through create, start and resume, so the banners get a running
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Every event in order, as (name, properties). */
    private val events = mutableListOf<Pair<String, Map<String, Any>>>()
    private val listener = object : BannerEventListener {
        override fun onBannerImpression(properties: Map<String, Any>) { events += "impression" to properties }
        override fun onBannerLoaded(properties: Map<String, Any>) { events += "loaded" to properties }
        override fun onBannerFailed(properties: Map<String, Any>) { events += "failed" to properties }
        override fun onBannerClicked(properties: Map<String, Any>) { events += "clicked" to properties }
        override fun onBannerPrebid(properties: Map<String, Any>) { events += "prebid" to properties }
    }

    /**
     * Gets one entry per getBids call, so a test sees both how often bids were fetched and with
     * which keys.
     */
    private val askedKeys = mutableListOf<Map<String, String>>()
    private val prebidService = object : MediationAPI.XPredidService {
        override suspend fun getBids(mediationPrebidConfiguration: MediationAPI.MediationPrebidConfiguration): MediationAPI.MediationPrebidResults {
            askedKeys += mediationPrebidConfiguration.prebidKeys
            return MediationAPI.MediationPrebidResults(listOf(SuccessMediationBid("cr_ban", 1.5, mapOf("hb_pb" to "1.50"))))
        }
    }

    private fun load(server: String, adUnit: String): MediatedBannerView {
        // create gives null for a server it does not know. The two !! make the test fail right
        // here if either step returns null.
        val view = provideMediatorFactory(prebidService = prebidService).create(server)!!
            .loadBannerView(adUnit, listener, activity, mapOf("slot" to "banner"))!!
        // Runs everything queued on the main looper, so the listener has seen the events of the
        // load before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun names() = events.map { it.first }
    /**
     * Properties of the first loaded event. first throws NoSuchElementException if nothing loaded,
     * which fails the test.
     */
    private fun loaded() = events.first { it.first == "loaded" }.second

    @Test
    fun admobLoadsWithWaterfallFieldsFailsOnNoFillAndDestroysItsView() {
        val banner = load("admob", "admob-unit")
        assertEquals(listOf("loaded", "impression"), names())
        assertEquals("admob", loaded()["mediator"])
        assertEquals("admob-unit", loaded()["adunit_id"])
        assertTrue(loaded().containsKey("network") && loaded().containsKey("waterfall_classnames"))
        // The ad is the only child of the returned container, and onDestroy is expected to remove
        // it.
        assertEquals(1, (banner.view as ViewGroup).childCount)
        banner.onPause()
        banner.onResume()
        banner.onDestroy()
        assertEquals(0, (banner.view as ViewGroup).childCount)

        // Cleared so the no-fill load is judged on its own events only.
        events.clear()
        load("admob", "admob-nofill")
        assertEquals(listOf("failed"), names())
    }

    @Test
    fun dfpFetchesBidsForTheKeysBeforeLoading() {
        val banner = load("dfp", "dfp-unit")
        // Of the three mediators, only dfp is expected to fetch bids: once, with the keys given to
        // loadBannerView, and with prebid recorded before loaded.
        assertEquals(listOf(mapOf("slot" to "banner")), askedKeys)
        assertEquals(listOf("prebid", "loaded", "impression"), names())
        assertEquals("dfp", loaded()["mediator"])
        assertTrue(loaded().containsKey("network") && loaded().containsKey("waterfall_classnames"))
        banner.onDestroy()
        assertEquals(0, (banner.view as ViewGroup).childCount)
    }

    @Test
    fun mopubStartsTheSdkThenLoads() {
        val banner = load("mopub", "mopub-unit")
        assertEquals(listOf("loaded", "impression"), names())
        banner.onDestroy()
        assertEquals(0, (banner.view as ViewGroup).childCount)

        events.clear()
        load("mopub", "mopub-nofill")
        assertEquals(listOf("failed"), names())
    }

    @Test
    fun unknownServerGivesNoMediator() {
        // A server string the factory does not handle yields null instead of a mediator.
        assertNull(provideMediatorFactory(prebidService = prebidService).create("pollfish"))
    }
}
