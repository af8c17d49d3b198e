package com.drabenex.ads.core.config.domain

/**
 * A space configuration that an adapter can load: adds the network extras (prebid keys and the
 * like).
 */
interface AdAdapterConfiguration : AdSpaceConfiguration {
    val extras: Map<String, String>
}
