package com.drabenex.ads.core.space.domain.adapter.webview

import com.drabenex.tags.XTags

object WebViewToggles {

    /**
     * On when the tag "ads_destroy_crashed_webview" is in the "toggles" category.
     */
    val destroyWebViewEnabled: Boolean
        get() = XTags.contains(XTags.CategoryName("toggles"), XTags.TagName("ads_destroy_crashed_webview"))
}
