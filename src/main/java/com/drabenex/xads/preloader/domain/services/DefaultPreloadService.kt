/*
 * Defines a file-private check that only rewarded and interstitial ads may be reloaded.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.preloader.domain.model.Ad
import com.drabenex.xads.preloader.domain.model.AdType

private fun Ad.isAllowedForReload() =
        this.configuration.adType == AdType.Rewarded
                || this.configuration.adType == AdType.Interstitial
