/*
 * Turns the ad manager's ad space configurations into a set of preload configurations. Each ad
 * space is routed by its type: interstitial spaces go through a server and id filter, rewarded
 * spaces are split by server into survey, offerwall or rewarded entries, and any other type is
 * dropped. Collecting the result into a set makes equal configurations collapse into one.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.model.PreloadConfigurations
import com.drabenex.xads.preloader.domain.services.AdManagerService

class PreloaderAdManagerService(
        private val configuration: AdManagerConfiguration
) : AdManagerService {

    /**
     * Builds a new set on each call from the configuration given at construction; the nulls from
     * filtered or unknown spaces are removed before the set is formed.
     */
    override fun getAdConfigurationsToPreload(): PreloadConfigurations {
        return PreloadConfigurations(
                configuration.adSpaceConfigurations
                        .map { adSpaceConfiguration ->
                            when (adSpaceConfiguration.type) {
                                AD_SPACE_CONFIGURATION_INTERSTITIAL -> mapConfiguration(adSpaceConfiguration, AdType.Interstitial)
                                AD_SPACE_CONFIGURATION_REWARDED -> mapRewardedAndPollfish(adSpaceConfiguration)
                                else -> null
                            }
                        }
                        .mapNotNull { it }
                        .toSet()
        )
    }

    /**
     * Rewarded spaces are never dropped: a server value matching neither constant becomes a
     * rewarded entry that keeps that value, e.g. serverInternal "dfp" gives (Rewarded, "dfp", id).
     */
    private fun mapRewardedAndPollfish(adSpaceConfiguration: AdSpaceConfiguration): PreloadConfiguration {
        return when (adSpaceConfiguration.serverInternal) {
            AD_SPACE_SERVER_INTERNAL_POLLFISH -> surveyConfiguration(adSpaceConfiguration.id)
            AD_SPACE_SERVER_INTERNAL_POLLFISH_OFFERWALL -> offerwallConfiguration(adSpaceConfiguration.id)
            else -> rewardedConfiguration(adSpaceConfiguration.serverInternal, adSpaceConfiguration.id)
        }
    }

    private fun rewardedConfiguration(serverInternal: String, id: String) =
            PreloadConfiguration(AdType.Rewarded, serverInternal, id)

    private fun offerwallConfiguration(id: String) =
            PreloadConfiguration(AdType.Offerwall, "pollfish", id)


    private fun surveyConfiguration(id: String) =
            PreloadConfiguration(AdType.Survey, "pollfish", id)


    /**
     * Returns null, which drops the space, unless its id lacks the marker and its server is one of
     * the two accepted values; e.g. server "xmediator" with id "home" passes, while the same
     * server with an id containing the marker does not.
     */
    private fun mapConfiguration(adSpaceConfiguration: AdSpaceConfiguration, adType: AdType): PreloadConfiguration? {
        // brandedquestion ad spaces should not be preloaded as any other regular ad space
        return if (adSpaceConfiguration.id.contains("brandedquestion").not()
                && (adSpaceConfiguration.serverInternal == "xmediator" || adSpaceConfiguration.serverInternal == "dfp")) {
            PreloadConfiguration(adType, adSpaceConfiguration.serverInternal, adSpaceConfiguration.id)
        } else {
            null
        }
    }

    private companion object {
        const val AD_SPACE_CONFIGURATION_INTERSTITIAL = "interstitial"
        const val AD_SPACE_CONFIGURATION_REWARDED = "rewarded"
        const val AD_SPACE_SERVER_INTERNAL_POLLFISH = "pollfish"
        const val AD_SPACE_SERVER_INTERNAL_POLLFISH_OFFERWALL = "pollfis_offerwall"
    }

}
