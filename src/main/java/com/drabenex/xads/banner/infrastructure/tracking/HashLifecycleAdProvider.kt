/*
 * Supplies each lifecycle ID as a fresh random UUID string.
 */
package com.drabenex.xads.banner.infrastructure.tracking

import java.util.UUID

class HashLifecycleAdProvider : LifecycleAdProvider {
    override fun provideID() = UUID.randomUUID().toString()
}
