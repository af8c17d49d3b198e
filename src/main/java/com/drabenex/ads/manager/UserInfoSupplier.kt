/*
 * Implementers must supply getEterAgent and getTags, while the other three members default to null
 * or an empty set.
 */
package com.drabenex.ads.manager

interface UserInfoSupplier {

    fun getEterAgent(): String

    fun getTags(): Set<String>

    fun getDaysSinceJoin(): Int? {
        return null
    }

    fun getBiTags(): Set<String> {
        return emptySet()
    }

    fun getAbTags(): String? {
        return null
    }
}
