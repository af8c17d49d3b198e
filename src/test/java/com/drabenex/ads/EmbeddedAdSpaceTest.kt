/*
 * Robolectric tests of embedded banner spaces built by EmbeddedAdSpaceFactoryV2 into a FrameLayout
 * of a test activity. A Prebid-backed Ad Manager space and a MoPub space are driven through load,
 * show, stop, resume and destroy, and the tracked event names are checked in order. Other tests
 * cover a crashed or killed WebView renderer, where the ads_destroy_crashed_webview toggle decides
 * whether the WebView is removed, and the wrapping of clients on WebViews added into a shown
 * banner.
 */
package com.drabenex.ads

import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewClientWrapper
import com.drabenex.ads.core.space.infrastructure.adapter.banner.EmbeddedAdAdapterFactoryV2
import com.drabenex.ads.core.space.infrastructure.adapter.banner.EmbeddedAdSpaceFactoryV2
import com.drabenex.ads.google.dfp.banner.PrebidEmbeddedAdAdapterFactoryV2
import com.drabenex.ads.mopub.banner.MopubEmbeddedAdAdapterFactoryV2
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.tags.XTags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmbeddedAdSpaceTest {

    private val tracked = TrackedEvents()
    private val activity = newActivity()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    /**
     * This service always returns one successful 0.8 bid, which later appears as prebid_bidder_cpm
     * on the impression.
     */
    private val prebidService = object : PrebidService {
        override suspend fun getBids(config: PrebidConfiguration) =
            PrebidResults(listOf(SuccessBid("bidder", 0.8, mapOf("hb_pb" to "0.80"))))
    }

    /**
     * Toggles are global, so each test clears them; otherwise a toggle set in one test would leak
     * into the next.
     */
    @After
    fun resetToggles() = XTags.set(XTags.CategoryName("toggles"), emptyList())

    /**
     * The lambda given to EmbeddedAdSpaceFactoryV2 matches only the server name passed in.
     */
    private fun space(factory: EmbeddedAdAdapterFactoryV2, server: String, id: String) =
        EmbeddedAdSpaceFactoryV2(factory) { it == server }
            .create(EmbeddedAdTargetConfig(activity, container), TestAdConfig(id), CustomSegmentProperties())

    /**
     * Depth-first search that returns the first WebView under the view, or null when there is
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun shownDfpSpace() = space(PrebidEmbeddedAdAdapterFactoryV2(tracked.service, prebidService = prebidService), "dfp", "dfp-banner").also {
        it.load()
        it.show()
        idleUntil { "impression" in tracked.names }
    }

    @Test
    fun dfpPrebidSpaceShowsItsBannerAndStopsResumesAndDestroys() {
        val space = shownDfpSpace()
        // show() is called straight after load(), so intention_show is tracked before the prebid
        // and load results.
        assertEquals(listOf("requested", "intention_show", "prebid", "loaded", "show", "impression"), tracked.names)
        assertEquals("success", tracked.last("prebid")["prebid_bidder"])
        assertEquals(0.8, tracked.last("impression")["prebid_bidder_cpm"])
        assertNotNull(findWebView(container))
        val capped = container.getChildAt(0).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        }
        // Even when measured with exact 1000 by 2000 specs, the banner holder reports 50 dp in
        // pixels (50 at density 1.0, 150 at 3.0), so its height is capped whatever space is
        // offered.
        assertEquals((50 * activity.resources.displayMetrics.density).toInt(), capped.measuredHeight)
        space.stop()
        assertEquals("hidden", tracked.names.last())
        // The 300 ms sleep while stopped gives the tracker paused time to leave out; the duration
        // reported later must stay under 300.
        Thread.sleep(300)
        space.resume()
        idleUntil { tracked.names.count { it == "impression" } == 2 }
        // Resuming runs a fresh requested, prebid, loaded, show, impression sequence;
        // intention_show is not repeated.
        assertEquals(listOf("requested", "prebid", "loaded", "show", "impression"), tracked.names.takeLast(5))
        // The time paused is not counted in the shown time.
        space.stop()
        assertTrue(((tracked.last("hidden")["impression_duration"] as String?)?.toLong() ?: 0) < 300)
        // A reload asked for while stopped shows only once resumed.
        space.load()
        idleUntil { tracked.names.count { it == "loaded" } == 3 }
        assertEquals("loaded", tracked.names.last())
        space.resume()
        // Resume shows the reloaded banner at once: show and impression are tracked without any
        // looper pumping.
        assertEquals(listOf("show", "impression"), tracked.names.takeLast(2))
        space.destroy()
        assertEquals(AdStatus.UNAVAILABLE, space.status())
        assertNull(findWebView(container))
    }

    @Test
    fun mopubSpaceShowsItsBannerAndReportsNoFill() {
        space(MopubEmbeddedAdAdapterFactoryV2(tracked.service), "mopub", "mopub-banner").apply { load(); show() }
        idleUntil { "impression" in tracked.names }
        assertEquals(listOf("requested", "intention_show", "loaded", "show", "impression"), tracked.names)
        // Events are cleared so that the no-fill space's sequence is checked on its own.
        tracked.events.clear()
        space(MopubEmbeddedAdAdapterFactoryV2(tracked.service), "mopub", "mopub-nofill").apply { load(); show() }
        idleUntil { "failed_load" in tracked.names }
        assertEquals(listOf("requested", "intention_show", "failed_load"), tracked.names)
        assertEquals("no_fill", tracked.last("failed_load")["error"])
    }

    /**
     * Calls the installed WebViewClient's onRenderProcessGone directly. The detail's didCrash
     * value chooses between a crash and a renderer killed without crashing.
     */
    private fun rendererGone(webView: WebView, crashed: Boolean) = webView.webViewClient.onRenderProcessGone(
        webView,
        object : RenderProcessGoneDetail() {
            override fun didCrash() = crashed
            override fun rendererPriorityAtExit() = 0
        }
    )

    @Test
    fun lostRendererIsReportedOnceAndDestroyedWithTheToggleOn() {
        shownDfpSpace()
        val webView = findWebView(container)!!
        rendererGone(webView, crashed = true)
        val crashes = tracked.events.filter { it.first == "webview_crash" }
        // A crash is tracked once, as internal_error with the activity's local class name. With
        // the toggle off, the WebView stays in the container.
        assertEquals(1, crashes.size)
        assertEquals("internal_error", crashes[0].second["reason"])
        assertEquals(activity.localClassName, crashes[0].second["activity"])
        assertNotNull(findWebView(container))

        XTags.set(XTags.CategoryName("toggles"), listOf("ads_destroy_crashed_webview"))
        // With the toggle on, a renderer gone without a crash is reported as out_of_memory and the
        // WebView is removed.
        rendererGone(webView, crashed = false)
        assertEquals("out_of_memory", tracked.events.last { it.first == "webview_crash" }.second["reason"])
        assertNull(findWebView(container))
    }

    @Test
    fun aWebViewAddedToTheShownBannerKeepsItsClientsRequestCallbacks() {
        shownDfpSpace()
        val seen = mutableListOf<String>()
        val webView = WebView(activity).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = true.also { seen += "url" }
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) { seen += "http" }
            }
        }
        (container.getChildAt(0) as ViewGroup).addView(webView)
        // Adding the WebView into the shown banner is expected to swap its client for a
        // WebViewClientWrapper. Calls through the wrapper still reach the original client's
        // callbacks, in order.
        assertTrue(webView.webViewClient is WebViewClientWrapper)
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, null as WebResourceRequest?))
        webView.webViewClient.onReceivedHttpError(webView, null, null)
        assertEquals(listOf("url", "http"), seen)
    }
}
