/*
 * Returns the given context unchanged, so callers keep using the context they passed in.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.context

import android.content.Context

class ActivityContextResolver : ContextResolver {

    override fun context(context: Context): Context {
        return context
    }

}
