package com.drabenex.ads.core.space.domain.adapter.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabenex.ads.core.space.domain.adapter.ContainerInfo

/**
 * Wraps the client of every WebView added under the watched layout, at any depth and also when it
 * is added later to a nested group, so that a lost renderer reaches crashEventListener. A WebView
 * is wrapped once.
 */
class WebViewFinderOnHierarchyChangeListener(
    private val containerInfo: ContainerInfo,
    private val crashEventListener: (RendererCrashEvent) -> Unit,
) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        when (child) {
            is WebView -> wrapClient(child)
            is ViewGroup -> {
                child.setOnHierarchyChangeListener(this)
                for (index in 0 until child.childCount) onChildViewAdded(child, child.getChildAt(index))
            }
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) = Unit

    private fun wrapClient(webView: WebView) {
        val client = webView.webViewClient
        if (client is WebViewClientWrapper) return
        webView.webViewClient = WebViewClientWrapper(client, containerInfo).also {
            it.crashEventListener = crashEventListener
        }
    }
}
