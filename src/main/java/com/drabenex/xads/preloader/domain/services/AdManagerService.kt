/*
 * Supplies the preloader with the set of ad configurations to load early.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.preloader.domain.model.PreloadConfigurations

interface AdManagerService {
    fun getAdConfigurationsToPreload(): PreloadConfigurations
}
