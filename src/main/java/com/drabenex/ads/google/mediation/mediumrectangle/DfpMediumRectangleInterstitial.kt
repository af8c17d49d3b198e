/*
 * Loads several medium-rectangle banners in parallel and reports a single interstitial result to
 * the mediation listener. requestInterstitialAd parses the ids, posts a main-thread timeout and
 * loads every banner. Each answer goes through answered, and finishLoad runs once: on the timeout,
 * on the last answer, or at once for an empty list. showInterstitial then starts the activity with
 * instanceId after setting the shared listener, and the finished flag turns late callbacks and
 * repeated finishes into no-ops.
 */
package com.drabenex.ads.google.mediation.mediumrectangle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import org.json.JSONException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Custom interstitial made of medium-rectangle banners. The server parameter names their ad units
 * and a timeout in seconds ({"ids":[...],"timeout":n}). The banners that load within the timeout
 * (or once all have answered) are kept in one container, registered under this instance's id and
 * shown by DfpMediumInterstitialActivity.
 */
class DfpMediumRectangleInterstitial : CustomEventInterstitial {

    /**
     * Shared by all instances, so each show replaces the listener of the previous one.
     */
    companion object {
        /**
         * The listener of the interstitial shown last; the activity reports opened and closed to
         * it.
         */
        var listener: CustomEventInterstitialListener? = null
    }

    /**
     * Loaded banner containers by interstitial id.
     */
    object ViewContainers {
        private val containers = mutableMapOf<String, ViewGroup>()

        operator fun get(id: String): View? = containers[id]

        internal operator fun set(id: String, container: ViewGroup) {
            containers[id] = container
        }

        /**
         * Releases the container and destroys its banners.
         */
        fun destroy(id: String) {
            // Removing first makes a second destroy for the same id return early.
            val container = containers.remove(id) ?: return
            (0 until container.childCount).map(container::getChildAt).forEach { (it as? PublisherAdView)?.destroy() }
            container.removeAllViews()
        }
    }

    private val instanceId = UUID.randomUUID().toString()
    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var interstitialListener: CustomEventInterstitialListener? = null
    private var banners: List<PublisherAdView> = emptyList()
    private val loadedBanners = mutableListOf<PublisherAdView>()
    private var answers = 0
    /**
     * Set once loading ends or the instance is destroyed; later banner answers and the timeout are
     * then ignored.
     */
    private var finished = false
    private val timeout = Runnable { finishLoad() }

    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String,
        mediationAdRequest: MediationAdRequest?,
        customEventExtras: Bundle?
    ) {
        val adUnitIds = try {
            // Malformed JSON or a missing ids array fails the load before any state is set or
            // banner created.
            serverParameter.adUnitIdsFromJson()
        } catch (e: JSONException) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }
        this.context = context
        interstitialListener = listener
        banners = adUnitIds.map { adUnitId -> createBanner(context, adUnitId) }
        // Example: {"ids":["a","b"],"timeout":3} gives two banners and a 3000 ms delay; without a
        // valid timeout the delay is 2000 ms.
        handler.postDelayed(timeout, TimeUnit.SECONDS.toMillis(serverParameter.timeoutFromJson()))
        banners.forEach { it.loadAd(PublisherAdRequest.Builder().build()) }
        // An empty id list never gets an answer, so loading ends here with no fill.
        if (banners.isEmpty()) finishLoad()
    }

    private fun createBanner(context: Context, adUnitId: String) = PublisherAdView(context).apply {
        setAdSizes(AdSize.MEDIUM_RECTANGLE)
        this.adUnitId = adUnitId
        adListener = object : AdListener() {
            override fun onAdLoaded() = answered(this@apply, true)

            override fun onAdFailedToLoad(loadAdError: LoadAdError) = answered(this@apply, false)
        }
    }

    private fun answered(banner: PublisherAdView, loaded: Boolean) {
        if (finished) return
        // Banners are kept in the order they loaded, which becomes their order in the container,
        // not the order of the ids.
        if (loaded) loadedBanners += banner
        // Loaded and failed answers both count; with three banners the third answer ends loading
        // even if the timeout has not fired.
        answers++
        if (answers == banners.size) finishLoad()
    }

    /**
     * Keeps the banners loaded so far; the others are destroyed.
     */
    private fun finishLoad() {
        if (finished) return
        finished = true
        handler.removeCallbacks(timeout)
        // Banners that have not loaded yet are destroyed; if one answers later, the finished flag
        // drops it.
        banners.filterNot { it in loadedBanners }.forEach { it.destroy() }
        val context = context
        if (loadedBanners.isEmpty() || context == null) {
            // No loaded banner means NO_FILL, whether the timeout fired or every banner failed.
            interstitialListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
            return
        }
        ViewContainers[instanceId] = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            loadedBanners.forEach { addView(it) }
        }
        interstitialListener?.onAdLoaded()
    }

    override fun showInterstitial() {
        val context = context ?: return
        // Without a container the load failed or the instance was destroyed, so show does nothing.
        if (ViewContainers[instanceId] == null) return
        listener = interstitialListener
        context.startActivity(DfpMediumInterstitialActivity.newIntent(context, instanceId).apply {
            // Starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    override fun onDestroy() {
        handler.removeCallbacks(timeout)
        finished = true
        banners.forEach { it.destroy() }
        ViewContainers.destroy(instanceId)
    }

    override fun onPause() {
        banners.forEach { it.pause() }
    }

    override fun onResume() {
        banners.forEach { it.resume() }
    }
}
