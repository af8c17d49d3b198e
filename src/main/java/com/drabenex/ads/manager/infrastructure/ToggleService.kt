/*
 * Answers one boolean toggle: whether the ad manager data store is enabled.
 */
package com.drabenex.ads.manager.infrastructure

interface ToggleService {
    fun isAdManagerDataStoreEnabled(): Boolean
}
