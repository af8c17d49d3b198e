/*
 * Runs callbacks only after the MoPub SDK is initialized. When it is not yet initialized, each
 * callback is queued and initialization is started. The queue is shared object state:
 * ifInitialized appends to it, and the SDK completion listener runs the queued blocks in arrival
 * order and then empties it.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener

internal object MopubInitializer {

    private var waitingForInitialization = listOf<() -> Unit>()

    fun ifInitialized(context: Context, adUnit: String, block: () -> Unit) {
        if (MoPub.isSdkInitialized()) {
            block()
        } else {
            // Every call made before initialization finishes queues its block and issues another
            // initializeSdk request with its own adUnit.
            waitingForInitialization += block
            initSdk(context, adUnit)
        }
    }

    private fun initSdk(context: Context, adUnit: String) {
        val mopubConfig = SdkConfiguration.Builder(adUnit).build()

        MoPub.initializeSdk(
            context,
            mopubConfig,
            object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    waitingForInitialization.forEach { it() }
                    // The list is replaced only after every queued block has run.
                    waitingForInitialization = listOf()
                }
            }
        )
    }
}
