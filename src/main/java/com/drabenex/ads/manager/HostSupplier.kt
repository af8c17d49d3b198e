/*
 * Declares a single getter that returns a host as a String.
 */
package com.drabenex.ads.manager

interface HostSupplier {
    fun getHost(): String
}
