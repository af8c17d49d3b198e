/*
 * Stages of a banner load, from idle through loaded, shown and clicked.
 */
package com.drabenex.ads.core.space.domain.adapter.banner

enum class LoaderStatus {
    IDLE, LOADING, PREBIDDING, LOADED, FAILED_TO_LOAD, PREPARED_TO_SHOW, EFFECTIVE_SHOW, CLICKED
}
