package com.drabenex.ads.core.space.infrastructure.adapter.mask

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.utils.Observer

/**
 * While the wrapped fullscreen ad is presenting, covers the activity's content with an opaque
 * mask, so the app does not show between the ad's screens. The mask goes on SHOW and comes off
 * when the presentation ends (COMPLETED, CANCELED or FAILED_SHOW).
 */
class AdAdapterWithBackgroundMaskSupport(private val adapter: AdAdapter) : AdAdapter by adapter {

    private var mask: View? = null
    private var maskedActivity: Activity? = null

    private val maskObserver = object : Observer<AdSpaceEvent> {
        override fun notify(event: AdSpaceEvent) {
            when (event.type) {
                AdSpaceEventType.SHOW -> addMask()
                AdSpaceEventType.COMPLETED,
                AdSpaceEventType.CANCELED,
                AdSpaceEventType.FAILED_SHOW -> removeMask()
                else -> Unit
            }
        }
    }

    init {
        adapter.addObserver(maskObserver)
    }

    override fun showOn(targetConfig: AdTargetConfig) {
        maskedActivity = targetConfig.activity
        adapter.showOn(targetConfig)
    }

    /**
     * Keeps the mask observer, which clearing the wrapped adapter's observers would drop.
     */
    override fun clearObservers() {
        adapter.clearObservers()
        adapter.addObserver(maskObserver)
    }

    override fun dispose() {
        removeMask()
        adapter.dispose()
    }

    private fun addMask() {
        val content = maskedActivity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (mask != null) return
        mask = View(content.context).apply {
            setBackgroundColor(Color.BLACK)
            isClickable = true
            content.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun removeMask() {
        mask?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mask = null
        maskedActivity = null
    }
}
