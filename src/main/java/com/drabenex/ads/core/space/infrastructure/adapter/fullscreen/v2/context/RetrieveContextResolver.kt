/*
 * Chooses a ContextResolver separately for load and for show from two toggles: an enabled toggle
 * gives LeakContextResolver, a disabled one ActivityContextResolver. Toggles are read on every
 * call, and each call builds a new resolver.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.context

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI

class RetrieveContextResolver(private val toggleService: ToggleService = CoreDI.toggleService()) {

    fun resolveLoad(): ContextResolver {
        return if (toggleService.isLoadLeakActivityEnabled()) LeakContextResolver() else ActivityContextResolver()
    }

    fun resolveShow(): ContextResolver {
        return if (toggleService.isShowLeakActivityEnabled()) LeakContextResolver() else ActivityContextResolver()
    }
}
