/*
 * Robolectric tests of FullscreenAdAdapterV2 wrapping AdMob and Ad Manager interstitial and
 * rewarded adapters. Each test loads through requestLoad and shows through showOn, which starts
 * StandInAdActivity. It then finishes that screen and checks the tracked event names and
 * properties. The Ad Manager variants go through DfpPrebidServiceWrapper with a single bid. Other
 * tests cover showing before or after a failed load, a load asked for during a show, a missing
 * activity, and the background mask.
 */
package com.drabenex.ads

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenAdAdapterV2
import com.drabenex.ads.core.space.infrastructure.adapter.mask.AdAdapterWithBackgroundMaskSupport
import com.drabenex.ads.core.space.infrastructure.adapter.mask.adsWithBackgroundMask
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.google.admob.fullscreen.v2.AdmobInterstitialAdapterV2
import com.drabenex.ads.google.admob.fullscreen.v2.AdmobRewardedAdapterV2
import com.drabenex.ads.google.dfp.fullscreen.v2.DfpInterstitialAdapterV2
import com.drabenex.ads.google.dfp.fullscreen.v2.DfpPrebidServiceWrapper
import com.drabenex.ads.google.dfp.fullscreen.v2.DfpRewardedAdapterV2
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.tags.XTags
import standin.StandInAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullscreenAdAdapterV2Test {

    private val tracked = TrackedEvents()
    private val activity = newActivity()
    private val target = AdTargetConfig(activity)
    /**
     * This single 1.5 bid is what the Ad Manager tests later expect as both prebid_bidder_cpm and
     * waterfall_ecpm.
     */
    private val prebidService = object : PrebidService {
        override suspend fun getBids(config: com.drabenex.ads.prebid.PrebidConfiguration) =
            PrebidResults(listOf(SuccessBid("bidder", 1.5, mapOf("hb_pb" to "1.50"))))
    }

    private fun admobInterstitial(id: String) = TestAdConfig(id).let {
        // AdMob adapters get null in place of a Prebid wrapper, so their event list has no prebid
        // step.
        FullscreenAdAdapterV2(false, null, tracked.tracker, AdmobInterstitialAdapterV2(it), adConfig = it)
    }

    /**
     * The rewarded flag picks the Ad Manager adapter class. Both classes get the same config,
     * empty segment properties and the toggle service from CoreDI.
     */
    private fun dfp(config: TestAdConfig, rewarded: Boolean) = FullscreenAdAdapterV2(
        false, DfpPrebidServiceWrapper(prebidService, config), tracked.tracker,
        if (rewarded) DfpRewardedAdapterV2(config, CustomSegmentProperties(), CoreDI.toggleService())
        else DfpInterstitialAdapterV2(config, CustomSegmentProperties(), CoreDI.toggleService()),
        adConfig = config
    )

    private fun load(adapter: FullscreenAdAdapterV2<*>) {
        adapter.requestLoad(target)
        // The helper waits for either outcome, so it also serves loads that are expected to fail.
        idleUntil { "loaded" in tracked.names || "failed_load" in tracked.names }
    }

    /** Shows through the stand-in's ad screen and closes it. */
    private fun showAndClose(adapter: FullscreenAdAdapterV2<*>) {
        adapter.showOn(target)
        // showOn starts the ad screen as an activity. Its intent is replayed through Robolectric
        // to create that screen, and finishing and tearing it down fires the close callbacks.
        val screen = Robolectric.buildActivity(StandInAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        screen.get().finish()
        screen.pause().stop().destroy()
        // Three seconds of main-looper time are advanced so that delayed tasks posted during
        // closing run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun assertFullCycle(adapter: FullscreenAdAdapterV2<*>, prebid: Boolean = false) {
        load(adapter)
        assertEquals(AdStatus.AVAILABLE, adapter.requestStatus())
        showAndClose(adapter)
        // The full cycle must match this exact order, with prebid inserted after requested only
        // for bid-backed adapters.
        val expected = listOf("requested") + (if (prebid) listOf("prebid") else emptyList()) +
            listOf("loaded", "status_ready", "intention_show", "show", "impression", "closed", "completed")
        assertEquals(expected, tracked.names)
        // Every event of the cycle must carry the same lifecycle_id.
        assertEquals(1, tracked.events.map { it.second["lifecycle_id"] }.toSet().size)
        assertTrue(tracked.last("loaded").containsKey("response_id"))
    }

    @Test
    fun admobInterstitialRunsTheFullCycle() = assertFullCycle(admobInterstitial("admob-i"))

    @Test
    fun admobRewardedRunsTheFullCycle() = TestAdConfig("admob-r").let {
        assertFullCycle(FullscreenAdAdapterV2(false, null, tracked.tracker, AdmobRewardedAdapterV2(it), adConfig = it))
    }

    @Test
    fun admobRewardedShowsThroughTheLeakActivityAndLoadsAgain() {
        // The toggle is global, so the finally block clears it even when an assertion fails.
        XTags.set(XTags.CategoryName("toggles"), listOf("ads_show_leak_activity"))
        try {
            val adapter = TestAdConfig("admob-leak").let {
                FullscreenAdAdapterV2(false, null, tracked.tracker, AdmobRewardedAdapterV2(it), adConfig = it)
            }
            assertFullCycle(adapter)
            // After a show through the leak activity, a second load is expected to reach loaded
            // and leave the adapter AVAILABLE.
            adapter.requestLoad(target)
            idleUntil { tracked.names.count { it == "loaded" } == 2 }
            assertEquals(AdStatus.AVAILABLE, adapter.requestStatus())
        } finally {
            XTags.set(XTags.CategoryName("toggles"), emptyList())
        }
    }

    @Test
    fun dfpInterstitialRunsTheFullCycleWithBids() {
        assertFullCycle(dfp(TestAdConfig("dfp-i"), rewarded = false), prebid = true)
        val impression = tracked.last("impression")
        assertEquals(1.5, impression["prebid_bidder_cpm"])
        assertEquals(1.5, impression["waterfall_ecpm"])
    }

    @Test
    fun dfpRewardedRunsTheFullCycleWithBids() {
        assertFullCycle(dfp(TestAdConfig("dfp-r"), rewarded = true), prebid = true)
        assertEquals(1.5, tracked.last("impression")["waterfall_ecpm"])
    }

    @Test
    fun rewardedWithoutRewardIsCanceled() {
        val adapter = dfp(TestAdConfig("dfp-noreward"), rewarded = true)
        load(adapter)
        showAndClose(adapter)
        // A rewarded show closed without any reward is expected to end with canceled instead of
        // completed.
        assertEquals(listOf("show", "closed", "canceled"), tracked.names.takeLast(3))
    }

    @Test
    fun failedLoadThenShowReportsNotAvailable() {
        val adapter = admobInterstitial("admob-nofill")
        load(adapter)
        adapter.showOn(target)
        // intention_show is tracked before the failure. The not_available reason separates a
        // failed load from a show made before any load.
        assertEquals(listOf("requested", "failed_load", "intention_show", "failed_show"), tracked.names)
        assertEquals("no_fill", tracked.last("failed_load")["error"])
        assertEquals("not_available", tracked.last("failed_show")["reason"])
    }

    @Test
    fun showBeforeLoadReportsNotRequestedAndWhileLoadingNotReady() {
        val adapter = admobInterstitial("admob-early")
        // The first show comes before any load (not_requested). The second comes while the load is
        // still running, since no looper is pumped between requestLoad and showOn (not_ready).
        adapter.showOn(target)
        adapter.requestLoad(target)
        adapter.showOn(target)
        assertEquals(listOf("not_requested", "not_ready"), tracked.events.filter { it.first == "ad_failed_show" }.map { it.second["reason"] })
    }

    @Test
    fun loadWhilePresentingIsReplayedAfterCompletion() {
        val adapter = admobInterstitial("admob-replay")
        load(adapter)
        adapter.showOn(target)
        adapter.requestLoad(target)
        // A load asked for while the ad is on screen is held back: no second requested is tracked
        // until the screen closes.
        assertEquals(1, tracked.names.count { it == "requested" })
        val screen = Robolectric.buildActivity(StandInAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        screen.get().finish()
        screen.pause().stop().destroy()
        idleUntil { tracked.names.count { it == "loaded" } == 2 }
        assertEquals(listOf("closed", "completed", "requested", "loaded"), tracked.names.takeLast(4))
        // The replayed load is the second one, so lifecycle_counter reads 2.
        assertEquals(2, tracked.last("loaded")["lifecycle_counter"])
    }

    @Test
    fun showWithoutActivityKeepsTheAdForALaterShow() {
        val adapter = admobInterstitial("admob-noactivity")
        load(adapter)
        // The first target passes null as its first argument and is expected to leave the loaded
        // ad in place. The next show, with a real activity, then starts StandInAdActivity.
        adapter.showOn(AdTargetConfig(null, activity))
        adapter.showOn(target)
        assertEquals(StandInAdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun backgroundMaskCoversTheActivityWhilePresenting() {
        val factory = object : AdAdapterFactory {
            // The factory always returns an AdMob interstitial for the requested id, and
            // adsWithBackgroundMask wraps it.
            override fun create(targetConfig: AdTargetConfig, adConfig: AdSpaceConfiguration, customSegmentProperties: CustomSegmentProperties) =
                admobInterstitial(adConfig.id)
        }.adsWithBackgroundMask()
        val adapter = factory.create(target, TestAdConfig("admob-mask"), CustomSegmentProperties())
        assertTrue(adapter is AdAdapterWithBackgroundMaskSupport)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = content.childCount
        adapter.requestLoad(target)
        idleUntil { "loaded" in tracked.names }
        adapter.showOn(target)
        val screen = Robolectric.buildActivity(StandInAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // While the ad screen is up, one extra view sits in the activity's content; closing
        // removes it again.
        assertEquals(before + 1, content.childCount)
        screen.get().finish()
        screen.pause().stop().destroy()
        assertEquals(before, content.childCount)
    }
}
