/*
 * Reports whether the ad manager data store toggle is on by looking up its name in XTags.
 */
package com.drabenex.ads.manager.infrastructure

import com.drabenex.tags.XTags

class XTagsToggleService : ToggleService {

    private val adManagerDataStoreEnabled = "admanager_datastore"

    /**
     * A toggle counts as enabled exactly when its tag exists under the toggles category.
     */
    private fun isToggleEnabled(toggleName: String) =
        XTags.contains(
            XTags.CategoryName("toggles"),
            XTags.TagName(toggleName)
        )

    override fun isAdManagerDataStoreEnabled(): Boolean =
        isToggleEnabled(adManagerDataStoreEnabled)
}
