/*
 * Boolean feature toggles queried by the ads core, one method per toggle.
 */
package com.drabenex.ads.core.config.domain

interface ToggleService {
    fun isStatusThreadSafeEnabled(): Boolean
    fun isLoadLeakActivityEnabled(): Boolean
    fun isShowLeakActivityEnabled(): Boolean
    fun isBannerFixStatesEnabled(): Boolean
}
