package com.drabenex.ads.core.config.domain

/**
 * An ad space as configured: its name and the network id it serves.
 */
interface AdSpaceConfiguration {
    val name: String
    val id: String
}
