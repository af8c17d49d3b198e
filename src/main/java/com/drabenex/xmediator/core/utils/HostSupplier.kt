package com.drabenex.xmediator.core.utils

/**
 * The ad server's base URL (it must end in "/"). DIComponent reads it once, when the SDK is
 * initialized; set it before that.
 */
object HostSupplier {

    @Volatile
    private var host: String = "http://127.0.0.1/"

    @JvmStatic
    fun getHost(): String = host

    @JvmStatic
    fun setHost(url: String) {
        host = if (url.endsWith("/")) url else "$url/"
    }
}
