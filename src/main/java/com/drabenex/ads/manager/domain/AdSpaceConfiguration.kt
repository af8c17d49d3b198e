package com.drabenex.ads.manager.domain

/**
 * An ad space as the ad manager's configuration names it: its type, the ad server that fills it
 * and the id on that server.
 */
interface AdSpaceConfiguration {
    val type: String
    val serverInternal: String
    val id: String
}
