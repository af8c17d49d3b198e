/*
 * Shows the banner container stored under the id from newIntent full screen in a scroll view, and
 * reports opened and closed to DfpMediumRectangleInterstitial's shared listener. Any finish, not
 * only the close button, reports closed and destroys that stored container.
 */
package com.drabenex.ads.google.mediation.mediumrectangle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.admob.R

class DfpMediumInterstitialActivity: AppCompatActivity() {

    companion object {
        private const val EXTRA_INTERSTITIAL_ID = "interstitial_id"

        fun newIntent(context: Context, instanceId: String) = Intent(context,
            DfpMediumInterstitialActivity::class.java).apply {
            putExtra(EXTRA_INTERSTITIAL_ID, instanceId)
        }
    }

    /**
     * Read from the intent on each access; it throws when the activity was started without the
     * extra, so start it only through newIntent.
     */
    private val containerId get() = intent.extras?.getString(EXTRA_INTERSTITIAL_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dfp_medium_interstitial_activity)
        attachBanners()

        findViewById<View>(R.id.close_button).setOnClickListener { finish() }

        // Opened is reported on the first creation only, not again when a configuration change
        // recreates the screen, so it pairs with the single closed from finish().
        if (savedInstanceState == null) DfpMediumRectangleInterstitial.listener?.onAdOpened()
    }

    private fun attachBanners() {
        // A missing container leaves the screen empty, and opened is still reported. The old
        // parent is cleared first because addView throws for a view that already has a parent.
        val container = DfpMediumRectangleInterstitial.ViewContainers[containerId] ?: return
        (container.parent as? ViewGroup)?.removeAllViews()
        findViewById<ScrollView>(R.id.root).addView(container)
    }

    override fun finish() {
        super.finish()
        DfpMediumRectangleInterstitial.listener?.onAdClosed()

        DfpMediumRectangleInterstitial.ViewContainers.destroy(containerId)
    }
}
