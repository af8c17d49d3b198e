/*
 * Kinds of ad space events; the tracker sends each as "ad_" plus its lowercase name.
 */
package com.drabenex.ads.core.space.domain

enum class AdSpaceEventType {
    REQUESTED,
    PREBID,
    LOADED,
    FAILED_LOAD,
    STATUS_READY,
    STATUS_NOT_READY,
    INTENTION_SHOW,
    SHOW,
    IMPRESSION,
    CLICK,
    CLOSED,
    COMPLETED,
    CANCELED,
    FAILED_SHOW,
    HIDDEN,
    NOT_READY,
}
