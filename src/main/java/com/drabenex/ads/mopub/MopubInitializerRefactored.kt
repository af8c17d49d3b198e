/*
 * Starts the MoPub SDK with a configuration built only from the given ad unit; initialize launches
 * this on the main thread, while initSdk runs it directly.
 */
package com.drabenex.ads.mopub

import android.content.Context

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object MopubInitializerRefactored {

    /**
     * Each call creates its own MainScope, so the returned Job is the caller's only handle for
     * cancelling the launch.
     */
    fun initialize(context: Context, adUnit: String): Job = MainScope().launch {
        initSdk(context, adUnit)
    }

    internal fun initSdk(context: Context, adUnit: String) {
        val sdkConfiguration = SdkConfiguration.Builder(adUnit)
            .build()

        MoPub.initializeSdk(
            context,
            sdkConfiguration,
            SdkInitializationListener {
            }
        )
    }

}
