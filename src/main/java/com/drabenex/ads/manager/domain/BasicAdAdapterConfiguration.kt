/*
 * Plain value implementation of AdAdapterConfiguration whose extras default to an empty map, and
 * whose equality compares all four properties.
 */
package com.drabenex.ads.manager.domain

data class BasicAdAdapterConfiguration(
    override val serverInternal: String,
    override val id: String,
    override val type: String,
    override val extras: Map<String, String> = emptyMap()
) : AdAdapterConfiguration
