/*
 * Declares one operation that maps a supplied context to the context to use instead.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.context

import android.content.Context

interface ContextResolver {

    fun context(context: Context): Context
}
