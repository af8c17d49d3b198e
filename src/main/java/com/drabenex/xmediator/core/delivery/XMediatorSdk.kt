/*
 * Exposes a static entry point that hands initialization to one shared instance held by the
 * object; the overloads let Java callers omit initSettings.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult

object XMediatorSdk {

    internal val instance = XMediatorSdkInstance()

    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appId: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit
    ) {
        this.instance.initialize(activity, appId, initSettings, initCallback)
    }
}
