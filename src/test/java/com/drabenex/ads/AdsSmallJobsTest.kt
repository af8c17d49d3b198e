/*
 * Robolectric tests of smaller ad pieces. They cover the capping counts kept by
 * DefaultNotifyAdShown over an in-memory repository with a controllable clock, start-up of Google
 * Mobile Ads and MoPub, the medium-rectangle interstitial's show-and-close path through its own
 * activity, and values kept by the metrics stores.
 */
package com.drabenex.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.admob.R
import com.drabenex.ads.core.capping.action.DefaultNotifyAdShown
import com.drabenex.ads.core.capping.domain.AdDisplayMetrics
import com.drabenex.ads.core.capping.domain.AdDisplayMetricsRepository
import com.drabenex.ads.google.infrastructure.GAMInitializer
import com.drabenex.ads.google.mediation.mediumrectangle.DfpMediumInterstitialActivity
import com.drabenex.ads.google.mediation.mediumrectangle.DfpMediumRectangleInterstitial
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.SyncCappingRuleRepository
import com.drabenex.ads.metrics.infrastructure.DeferredSharedPreferencesStore
import com.drabenex.ads.metrics.infrastructure.dataStore
import com.drabenex.ads.mopub.MopubInitializerRefactored
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.mopub.common.MoPub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsSmallJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun cappingCountsEachWindowOfEachRuleAndRestartsAfterItsPeriod() {
        val fullscreen = setOf("interstitial", "rewarded")
        // Two rules share the fullscreen trigger set, with 60 and 3600 windows, and a banner rule
        // has its own 60 window. The test expects one metrics entry per trigger set, holding one
        // count per rule window.
        val rules = listOf(CappingRule(fullscreen, 60), CappingRule(fullscreen, 3600), CappingRule(setOf("banner"), 60))
        var stored = listOf<AdDisplayMetrics>()
        val repository = object : AdDisplayMetricsRepository {
            override fun findAll() = stored
            override fun update(metrics: List<AdDisplayMetrics>) {
                // Any stored entry whose triggers match an updated one is replaced and the rest
                // are kept, so each trigger set holds a single entry.
                stored = stored.filter { old -> metrics.none { it.triggers == old.triggers } } + metrics
            }
        }
        var now = 1_000_000L
        val notifyAdShown = DefaultNotifyAdShown(object : SyncCappingRuleRepository {
            override fun findAll() = rules
        }, repository) { now }
        fun counts(triggers: Set<String>) = stored.first { it.triggers == triggers }.metrics.map { it.amount }

        notifyAdShown("interstitial")
        notifyAdShown("rewarded")
        notifyAdShown("banner")
        // Interstitial and rewarded both count against the fullscreen rules, so both windows hold
        // 2. The banner show touches only the banner rule.
        assertEquals(listOf(2, 2), counts(fullscreen))
        assertEquals(listOf(1), counts(setOf("banner")))
        now += 61_000
        notifyAdShown("interstitial")
        // After the step, the 60 window restarts and counts only the new show (1), while the 3600
        // window keeps growing to 3. The banner stays at 1 because no banner was shown.
        assertEquals(listOf(1, 3), counts(fullscreen))
        assertEquals(listOf(1), counts(setOf("banner")))
    }

    @Test
    fun gamAndMopubStartUp() {
        GAMInitializer.initialize(context)
        MopubInitializerRefactored.initialize(context, "mopub-unit")
        // Both SDKs finish start-up asynchronously, so the main looper is pumped until both report
        // ready.
        idleUntil { MobileAds.getInitializationStatus() != null && MoPub.isSdkInitialized() }
        assertNotNull(MobileAds.getInitializationStatus())
        assertTrue(MoPub.isSdkInitialized())
    }

    @Test
    fun mediumRectangleInterstitialShowsItsBannersAndCloses() {
        val calls = mutableListOf<String>()
        val listener = object : CustomEventInterstitialListener {
            override fun onAdLoaded() { calls += "loaded" }
            override fun onAdFailedToLoad(errorCode: Int) { calls += "failed" }
            override fun onAdOpened() { calls += "opened" }
            override fun onAdClosed() { calls += "closed" }
        }
        val activity = newActivity()
        val interstitial = DfpMediumRectangleInterstitial()
        // The JSON lists three banner ids, one expected not to fill, plus a timeout. The later
        // check of two children shows that the no-fill id is skipped rather than failing the whole
        // interstitial.
        interstitial.requestInterstitialAd(activity, listener, """{"ids":["mrec-1","mrec-nofill","mrec-2"],"timeout":2}""", null, null)
        idleUntil { calls.isNotEmpty() }
        interstitial.showInterstitial()
        val intent = shadowOf(activity).nextStartedActivity
        // The started intent carries the id under which the shared ViewContainers entry is checked
        // after closing.
        val id = intent.getStringExtra("interstitial_id")!!
        val screen = Robolectric.buildActivity(DfpMediumInterstitialActivity::class.java, intent).setup().get()
        val root = screen.findViewById<ScrollView>(R.id.root)
        assertEquals(2, (root.getChildAt(0) as ViewGroup).childCount)
        assertEquals(listOf("loaded", "opened"), calls)
        screen.findViewById<android.view.View>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(listOf("loaded", "opened", "closed"), calls)
        // Closing is expected to drop the container registered under that id.
        assertNull(DfpMediumRectangleInterstitial.ViewContainers[id])
    }

    @Test
    fun metricsStoresKeepValuesAcrossInstances() = runBlocking {
        // Each store gets a lambda that looks up the preferences again. The second store reading
        // "3" shows that values outlive the instance that wrote them.
        val prefs = { context.getSharedPreferences("metrics_test", Context.MODE_PRIVATE) }
        DeferredSharedPreferencesStore(prefs).set("shown", "3")
        assertEquals("3", DeferredSharedPreferencesStore(prefs).get("shown"))
        val key = stringPreferencesKey("last_shown")
        context.dataStore.edit { it[key] = "banner" }
        assertEquals("banner", context.dataStore.data.first()[key])
    }
}
