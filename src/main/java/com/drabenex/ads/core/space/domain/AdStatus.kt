/*
 * The state an adapter reports from requestStatus and a space from status.
 */
package com.drabenex.ads.core.space.domain

enum class AdStatus {
    AVAILABLE, UNAVAILABLE, DISABLED
}
