/*
 * Describes a WebView renderer failure with its reason, page URL, hosting activity and view;
 * Reason holds the reason strings.
 */
package com.drabenex.ads.core.space.domain.adapter.webview

import android.webkit.WebView

data class RendererCrashEvent(
    val reason: String,
    val webViewUrl: String?,
    val webViewContainerActivityName: String?,
    val webView: WebView
) {

    companion object Reason {
        const val InternalError = "internal_error"
        const val OutOfMemory = "out_of_memory"
    }

}
