/*
 * Holds a replaceable factory lambda which, by default, builds a new OkHttpClient on every call.
 */
package com.drabenex.xmediator.core.utils

import okhttp3.OkHttpClient

internal object OkHttpClientSupplier {
    @JvmStatic
    var okHttpClient: () -> OkHttpClient = { OkHttpClient() }
}
