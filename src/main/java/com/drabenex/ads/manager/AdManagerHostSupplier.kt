/*
 * Supplies the ad platform API base URL, and picks the staging host when constructed with debug
 * set to true.
 */
package com.drabenex.ads.manager

class AdManagerHostSupplier(private val debug: Boolean = false) : HostSupplier {

    override fun getHost(): String {
        return if (debug) "https://api.platform-staging.example" else "https://api.platform.example"
    }
}
