/*
 * Holds the single toggle service of the ads core, created once with the object and returned on
 * every call. That service answers each toggle by checking whether its tag name is in the
 * "toggles" category of XTags, so adding a toggle means adding a method with its tag name.
 */
package com.drabenex.ads.core.di

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.tags.XTags

object CoreDI {

    private val toggleService: ToggleService = XTagsCoreToggleService()

    fun toggleService(): ToggleService = toggleService
}

/**
 * A toggle is on when its name is a tag in the "toggles" category.
 */
private class XTagsCoreToggleService : ToggleService {

    private fun isToggleEnabled(toggleName: String) =
        XTags.contains(XTags.CategoryName("toggles"), XTags.TagName(toggleName))

    override fun isStatusThreadSafeEnabled() = isToggleEnabled("ads_status_thread_safe")

    override fun isLoadLeakActivityEnabled() = isToggleEnabled("ads_load_leak_activity")

    override fun isShowLeakActivityEnabled() = isToggleEnabled("ads_show_leak_activity")

    override fun isBannerFixStatesEnabled() = isToggleEnabled("ads_banner_fix_states")
}
