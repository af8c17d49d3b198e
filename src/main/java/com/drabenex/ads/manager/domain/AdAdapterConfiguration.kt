/*
 * Extends an ad space configuration with a string-to-string map of extras.
 */
package com.drabenex.ads.manager.domain

interface AdAdapterConfiguration : AdSpaceConfiguration {
    val extras: Map<String, String>
}
