/*
 * Contract for a source of string IDs used in banner lifecycle tracking.
 */
package com.drabenex.xads.banner.infrastructure.tracking

interface LifecycleAdProvider {
    fun provideID(): String
}
