package com.drabenex.ads.prebid

/**
 * What a bid request is built from: the space's extras (prebid keys).
 */
data class PrebidConfiguration(val extras: Map<String, String>, val isDebug: Boolean = false)
