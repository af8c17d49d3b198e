/*
 * Replaces the given context with whatever AdMobLeakActivity.getInstance returns when called with
 * that context.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.context

import android.content.Context
import com.drabenex.ads.google.admob.AdMobLeakActivity

class LeakContextResolver : ContextResolver {

    override fun context(context: Context): Context {
        return AdMobLeakActivity.getInstance(context)
    }

}
