package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * An activity that is never shown: one instance over the application context is handed to the
 * Google SDK in place of the app's activities, so references the SDK keeps do not hold (leak) them.
 */
class AdMobLeakActivity : Activity() {

    private fun attachTo(context: Context) = apply { attachBaseContext(context) }

    /**
     * Never launched, it has no thread to start activities with: an SDK's screen starts from the
     * application context, as a new task.
     */
    override fun startActivity(intent: Intent, options: Bundle?) =
        applicationContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)

    companion object {
        private var instance: AdMobLeakActivity? = null

        @Synchronized
        fun getInstance(context: Context): Context =
            instance ?: AdMobLeakActivity().attachTo(context.applicationContext).also { instance = it }
    }
}
