package com.drabenex.ads.core.space.domain

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Where an ad is loaded and shown: the host activity, held weakly, and the application context.
 */
open class AdTargetConfig(activity: Activity?, context: Context) {

    constructor(activity: Activity) : this(activity, activity)

    internal val activityReference = WeakReference(activity)
    internal val appContext: Context = context.applicationContext
}

val AdTargetConfig.activity: Activity?
    get() = activityReference.get()

val AdTargetConfig.applicationContext: Context
    get() = appContext
