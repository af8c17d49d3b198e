package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context

/**
 * An activity that is never shown: one instance over the application context is handed to the
 * Google SDK in place of the app's activities, so references the SDK keeps do not hold (leak) them.
 */
class AdMobLeakActivity : Activity() {

    private fun attachTo(context: Context) = apply { attachBaseContext(context) }

    companion object {
        private var instance: AdMobLeakActivity? = null

        @Synchronized
        fun getInstance(context: Context): Context =
            instance ?: AdMobLeakActivity().attachTo(context.applicationContext).also { instance = it }
    }
}
