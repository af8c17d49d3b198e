package com.drabenex.ads.core.config

import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory

/**
 * How one ad server's fullscreen adapter factories are decorated.
 */
interface ServerSupportConfiguratorV2 {
    fun fullscreenAdapterFactory(factory: AdAdapterFactory): AdAdapterFactory
}
