package com.drabenex.ads.core.config

import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory

/**
 * Collects the fullscreen decorations a server's configurator declares and applies them in order.
 */
open class DefaultServerSupportConfiguratorV2 : ServerSupportConfiguratorV2 {

    private val fullscreenTransforms = mutableListOf<(AdAdapterFactory) -> AdAdapterFactory>()

    fun fullscreen(transform: (AdAdapterFactory) -> AdAdapterFactory) {
        fullscreenTransforms += transform
    }

    override fun fullscreenAdapterFactory(factory: AdAdapterFactory): AdAdapterFactory =
        fullscreenTransforms.fold(factory) { decorated, transform -> transform(decorated) }
}
