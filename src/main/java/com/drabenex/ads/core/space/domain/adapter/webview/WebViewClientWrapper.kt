/*
 * Wraps another WebViewClient, passing each overridden callback straight to it while watching for
 * the loss of the render process. On that loss it builds a RendererCrashEvent from the last URL it
 * saw and the activity name in ContainerInfo, and hands the event to crashEventListener. The URL
 * is taken from onPageFinished and onLoadResource, so it reflects whichever of those fired last.
 */
package com.drabenex.ads.core.space.domain.adapter.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.drabenex.ads.core.space.domain.adapter.ContainerInfo
import com.drabenex.xads.logger.AdsLogger

/**
 * onRenderProcessGone and RenderProcessGoneDetail exist only from API 26, which matches this
 * requirement.
 */
@RequiresApi(Build.VERSION_CODES.O)
class WebViewClientWrapper(
    private val delegate: WebViewClient,
    private val containerInfo: ContainerInfo
) : WebViewClient() {

    /**
     * Set by the owner; while null, crash events are built and then dropped.
     */
    var crashEventListener: ((RendererCrashEvent) -> Unit)? = null

    /**
     * Stays null until a page finishes or a resource loads.
     */
    private var webViewUrl: String? = null

    /**
     * The delegate's return value is ignored, and both branches return true, which tells WebView
     * the loss was handled so the app process keeps running; the affected WebView itself cannot be
     * reused.
     */
    override fun onRenderProcessGone(webView: WebView, detail: RenderProcessGoneDetail): Boolean {
        delegate.onRenderProcessGone(webView, detail)
        return when {
            // didCrash is false when the system killed the renderer rather than the renderer
            // crashing, which is reported here as out of memory.
            !detail.didCrash() -> {
                AdsLogger.debug(
                    "WebViewClientWrapper",
                    "OOM from WebView."
                )
                notifyCrash(RendererCrashEvent.OutOfMemory, webView)
                true
            }
            else -> {
                AdsLogger.debug(
                    "WebViewClientWrapper",
                    "WebView rendering process crashed!"
                )
                notifyCrash(RendererCrashEvent.InternalError, webView)
                true
            }
        }
    }

    private fun notifyCrash(reason: String, webView: WebView) {
        val event = crashEventFor(reason, webView)
        crashEventListener?.invoke(event)
    }

    private fun crashEventFor(reason: String, webView: WebView): RendererCrashEvent =
        RendererCrashEvent(reason, webViewUrl, containerInfo.activityName, webView)

    /**
     * The URL is stored after the delegate has been called.
     */
    override fun onPageFinished(view: WebView, url: String) {
        AdsLogger.info("WebViewClientWrapper", "onPageFinished: $url")
        delegate.onPageFinished(view, url)
        webViewUrl = url
    }

    /**
     * The remaining overrides only forward; any WebViewClient callback not overridden in this
     * class runs the base class default, not the delegate's.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        delegate.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        delegate.onPageStarted(view, url, favicon)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        delegate.onUnhandledKeyEvent(view, event)
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        delegate.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        delegate.onFormResubmission(view, dontResend, resend)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? =
        delegate.shouldInterceptRequest(view, url)

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? =
        delegate.shouldInterceptRequest(view, request)

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean =
        delegate.shouldOverrideKeyEvent(view, event)

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        delegate.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        delegate.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        delegate.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        delegate.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        delegate.onScaleChanged(view, oldScale, newScale)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        delegate.shouldOverrideUrlLoading(view, url)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        delegate.shouldOverrideUrlLoading(view, request)

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        delegate.onReceivedSslError(view, handler, error)
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        delegate.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    /**
     * Each resource load overwrites webViewUrl, so a crash event may report a subresource URL
     * rather than the page's.
     */
    override fun onLoadResource(view: WebView, url: String) {
        AdsLogger.info("WebViewClientWrapper", "onLoadResource: $url")
        delegate.onLoadResource(view, url)
        webViewUrl = url
    }

}
