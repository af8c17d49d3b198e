package com.drabenex.ads.core.space.domain.adapter

import android.view.View
import android.view.ViewGroup
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent
import com.drabenex.ads.core.space.infrastructure.adapter.MaxHeightFrameLayoutV2

/**
 * Puts the current banner view into the current target's container, inside a layout capped at the
 * target's height that reports WebView renderer crashes.
 */
class BannerViewHandler {

    private var currentAd: View? = null
    private var currentTarget: EmbeddedAdTargetConfig? = null
    private var layout: MaxHeightFrameLayoutV2? = null
    private var renderCrashEventListener: ((RendererCrashEvent) -> Unit)? = null

    fun setCurrentAd(ad: View) {
        currentAd = ad
    }

    fun setRenderCrashEventListener(renderCrashEventListener: ((RendererCrashEvent) -> Unit)?) {
        this.renderCrashEventListener = renderCrashEventListener
    }

    /**
     * Only an embedded target has a container to attach to; other targets are ignored.
     */
    fun setCurrentTarget(targetConfig: AdTargetConfig) {
        (targetConfig as? EmbeddedAdTargetConfig)?.let { currentTarget = it }
    }

    /**
     * Moves the ad from any former parent into the layout, and the layout into the target's
     * container. Without an ad or a target nothing happens.
     */
    fun safeAttachAd() {
        val ad = currentAd ?: return
        val target = currentTarget ?: return
        val adLayout = layout?.takeIf { it.context == target.container.context } ?: createLayout(target).also { layout = it }
        if (ad.parent !== adLayout) {
            (ad.parent as? ViewGroup)?.removeView(ad)
            adLayout.removeAllViews()
            adLayout.addView(ad)
        }
        if (adLayout.parent !== target.container) {
            (adLayout.parent as? ViewGroup)?.removeView(adLayout)
            target.container.addView(adLayout)
        }
    }

    private fun createLayout(target: EmbeddedAdTargetConfig): MaxHeightFrameLayoutV2 {
        val context = target.container.context
        val heightDp = (target.targetViewSize ?: EmbeddedTargetViewSize.MOBILE_LEADERBOARD).heightDp
        return MaxHeightFrameLayoutV2(
            context,
            (heightDp * context.resources.displayMetrics.density).toInt(),
            target.extractContainerInfo(),
        ) { renderCrashEventListener?.invoke(it) }.apply { listenWebViewCrash() }
    }
}

/**
 * A null activity passes null explicitly, so the "unknown" default is not used.
 */
private fun EmbeddedAdTargetConfig.extractContainerInfo(): ContainerInfo =
    ContainerInfo(activityName = activity?.localClassName)
