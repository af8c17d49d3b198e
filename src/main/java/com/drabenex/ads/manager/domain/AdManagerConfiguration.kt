/*
 * Holds the list of ad space configurations the ad manager works with.
 */
package com.drabenex.ads.manager.domain

interface AdManagerConfiguration {
    val adSpaceConfigurations: List<AdSpaceConfiguration>
}
