/*
 * A FrameLayout that caps how tall it is measured at maxHeight and can watch its children for web
 * views whose renderer crashes. Watching starts only after listenWebViewCrash is called. On a
 * crash it may remove its children and destroy the crashed web view, depending on a toggle, and
 * then passes the event to the caller's listener.
 */
package com.drabenex.ads.core.space.infrastructure.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import com.drabenex.ads.core.space.domain.adapter.ContainerInfo
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewFinderOnHierarchyChangeListener
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewToggles

@SuppressLint("ViewConstructor")
internal class MaxHeightFrameLayoutV2(
    context: Context,
    private val maxHeight: Int,
    private val bannerInfo: ContainerInfo,
    private val renderCrashEventListener: ((event: RendererCrashEvent) -> Unit)?,
) : FrameLayout(context) {

    private val crashEventListener: (event: RendererCrashEvent) -> Unit = {
        if (WebViewToggles.destroyWebViewEnabled) {
            // Children are detached before the crashed web view is destroyed. When the toggle is
            // off, both steps are skipped, but the caller's listener below still runs.
            removeAllViews()
            it.webView.destroy()
        }

        renderCrashEventListener?.invoke(it)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced by AT_MOST maxHeight, while width is passed through
        // unchanged. For example, with maxHeight 250 the layout may be measured smaller than 250
        // px but not taller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }

    fun listenWebViewCrash() {
        // Nothing is watched until this is called. Calling it replaces any hierarchy-change
        // listener set on this layout before.
        setOnHierarchyChangeListener(WebViewFinderOnHierarchyChangeListener(bannerInfo, crashEventListener))
    }
}
