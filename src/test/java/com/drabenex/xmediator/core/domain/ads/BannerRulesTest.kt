/*
 * Checks Banner's timing rules with all work on the main looper: retry backoff, refresh at the
 * server's interval, pausing while hidden or in background, the impression timeout, and destroy.
 * banner() builds a Banner directly around FakeWaterfall, a Timer on Dispatchers.Main, a lifecycle
 * handler watching TestLifecycleOwner and RetryLoad(1000, 2f, 3000), and puts its view on screen.
 * advance moves the looper's clock by exact amounts. Each test therefore reads waterfall.calls
 * just before and just after a timer is due.
 */
package com.drabenex.xmediator.core.domain.ads

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Lifecycle
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerRulesTest {
    private lateinit var activity: Activity
    private val app = TestLifecycleOwner()
    private val events = Events()
    private val waterfall = FakeWaterfall { noFill() }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun banner(): Banner {
        val logger = AdTypeLogger("Banner", "t")
        return Banner(
            "unit", "t", EmbeddableInflaterDefault(activity, BannerSize.Phone), waterfall,
            Timer(SupervisorJob() + Dispatchers.Main, taskName = "Autorefresh", adTypeLogger = logger),
            bannerLifecycleHandler = BannerLifecycleHandler(AppVisibilityState(app)),
            coroutineDispatchers = mainDispatchers, getBidsDefault = getBids(activity.application),
            retryLoad = RetryLoad(1000, 2f, 3000), adTypeLogger = logger,
        ).also {
            it.listener = events
            // The view is put on screen so tests can hide and show it through
            // banner.view.visibility.
            activity.setContentView(it.view)
        }
    }

    /**
     * idleFor runs every task that falls due within millis and moves the looper's clock by that
     * much.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each call makes a fresh adapter with its view already created, so the banner can show it
     * without the adapter loading. autoRefresh defaults to 10 s here, not fill's 30 s.
     */
    private fun fillWithNewAdapter(autoRefresh: Long = 10_000) = TestBannerAdapter("fill", activity.application).let { adapter ->
        adapter.view = View(activity)
        fill(BannerAdapterWrapper(adapter), autoRefresh)
    }

    @Test
    fun failuresRetryWithBackoffAndAFillRefreshesAtTheServerInterval() {
        waterfall.answer = { requestFailed() }
        banner().load()
        // Idling lets the first failure through. start is taken afterwards, so the retry times
        // below count from that failure.
        shadowOf(Looper.getMainLooper()).idle()
        val start = SystemClock.uptimeMillis()
        assertEquals(listOf("failedToLoad:RequestFailed"), events.log)
        waterfall.answer = { noFill() }
        // Retries wait 1000, 2000, then 3000 (the maximum) ms; the fill at 12000 refreshes 10000 later.
        for ((at, calls) in listOf(1000L to 2, 3000L to 3, 6000L to 4, 9000L to 5, 12000L to 6, 22000L to 7)) {
            if (at == 12000L) waterfall.answer = { fillWithNewAdapter() }
            // Each step first stops 100 ms before the expected retry and checks the count has not
            // moved, then passes the retry by 100 ms. For at=3000, the clock goes to 2900 with
            // calls still at 2, then to 3100 with calls at 3.
            advance(start + at - 100 - SystemClock.uptimeMillis())
            assertEquals(calls - 1, waterfall.calls)
            advance(200)
            assertEquals(calls, waterfall.calls)
        }
        // The log runs RequestFailed, then NoFill from the retries at 1000, 3000, 6000 and 9000,
        // then loaded at 12000. Indexes 4 and 5 are therefore the last NoFill and that fill.
        assertEquals(listOf("failedToLoad:NoFill", "loaded"), events.log.subList(4, 6))
    }

    @Test
    fun aFailedRefreshKeepsTheShownAd() {
        val filled = fillWithNewAdapter()
        waterfall.answer = { filled }
        val banner = banner()
        banner.load()
        advance(100)
        // The first fill's view must stay on screen through the failed refresh.
        val adapterView = banner.adapter!!.view
        waterfall.answer = { noFill() }
        // 10_100 ms passes the 10 s refresh, which now answers noFill.
        advance(10_100)
        assertEquals(2, waterfall.calls)
        assertEquals(listOf("loaded", "failedToLoad:NoFill"), events.log.filter { !it.contains("mpression") })
        assertSame(adapterView, (banner.view as android.view.ViewGroup).getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(0) })
        // A later fill is still taken as a refresh.
        waterfall.answer = { fillWithNewAdapter() }
        // 1100 ms after the failed refresh covers the first 1000 ms retry, which now fills.
        advance(1100)
        assertEquals("loaded", events.log.filter { !it.contains("mpression") }.last())
    }

    @Test
    fun timersPauseWhileTheAppIsInBackgroundOrTheViewIsHidden() {
        waterfall.answer = { fillWithNewAdapter() }
        val banner = banner()
        banner.load()
        // 5 s of the 10 s refresh pass in the foreground. The 30 s in background do not count, so
        // after resuming, 4_700 ms brings the total to 9_700 with no call, and 500 more passes
        // 10_000.
        advance(5_000)
        app.moveTo(Lifecycle.State.CREATED)
        advance(30_000)
        assertEquals(1, waterfall.calls)
        app.moveTo(Lifecycle.State.RESUMED)
        advance(4_700)
        assertEquals(1, waterfall.calls)
        advance(500)
        assertEquals(2, waterfall.calls)
        // The second fill's interval has barely started when the view is hidden. 30 s hidden adds
        // no call, and 10_200 ms after it is shown again the third call comes.
        banner.view.visibility = View.GONE
        advance(30_000)
        assertEquals(2, waterfall.calls)
        banner.view.visibility = View.VISIBLE
        advance(10_200)
        assertEquals(3, waterfall.calls)
    }

    @Test
    fun impressionAfterTheImpressionTimeWhileShown() {
        val adapter = TestBannerAdapter("fill", activity.application).apply { view = View(activity) }
        waterfall.answer = { fill(BannerAdapterWrapper(adapter), impressionTimeout = 2000) }
        banner().load()
        // With impressionTimeout 2000, no impression has come by 1500 ms, and both impressions
        // have come by 2200.
        advance(1_500)
        assertEquals(listOf("loaded"), events.log)
        advance(700)
        assertEquals(listOf("loaded", "impression", "networkImpression"), events.log)
    }

    @Test
    fun aWrappedAdaptersEventIsReplayedOnlyToTheFirstListenerSet() {
        val adapter = TestBannerAdapter("fill", activity.application)
        val wrapper = BannerAdapterWrapper(adapter)
        val seen = mutableListOf<String>()
        fun listener(name: String) = object : AdapterShowListener {
            override fun onShowed() { seen += "$name:showed" }
            override fun onClicked() { seen += "$name:clicked" }
            override fun onDismissed() {}
            override fun onNetworkImpression() { seen += "$name:impression" }
            override fun onFailedToShow(adapterShowError: AdapterShowError) {}
        }
        // Building BannerAdapterWrapper set adapter.showListener. Firing it before the wrapper has
        // a listener shows the event being held and then given to the first listener, and not to
        // the second.
        adapter.showListener!!.onNetworkImpression()
        wrapper.showListener = listener("first")
        adapter.showListener!!.onClicked()
        wrapper.showListener = listener("second")
        assertEquals(listOf("first:impression", "first:clicked"), seen)
    }

    @Test
    fun destroyReleasesTheAdapterAndALaterLoadIsAlreadyUsed() {
        val adapter = TestBannerAdapter("fill", activity.application).apply { view = View(activity) }
        waterfall.answer = { fill(BannerAdapterWrapper(adapter)) }
        val banner = banner()
        banner.load()
        advance(100)
        banner.destroy()
        assertTrue(adapter.destroyed)
        assertNull(banner.viewInternal)
        // After destroy, load makes no waterfall call and reports AlreadyUsed. The following 60 s
        // give any refresh or impression timer time to fire, and none does.
        banner.load()
        advance(60_000)
        assertEquals(1, waterfall.calls)
        assertEquals("failedToLoad:AlreadyUsed", events.log.last())
        assertFalse(events.log.contains("impression"))
    }
}
