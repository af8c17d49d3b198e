/*
 * Wraps a map of tracking properties that no method changes. plus builds a new instance in which
 * the right-hand keys win, so {a=1} plus {a=2, b=3} gives {a=2, b=3}. Equality, hash and text are
 * those of the map.
 */
package com.drabenex.ads.core.space.domain

/**
 * Immutable key/value properties sent with tracked events.
 */
class CustomTrackingProperties private constructor(private val properties: Map<String, Any>) {

    fun get(): Map<String, Any> = properties

    /**
     * Keys of [other] replace the same keys of this one.
     */
    infix operator fun plus(other: CustomTrackingProperties): CustomTrackingProperties =
        CustomTrackingProperties(properties + other.properties)

    override fun equals(other: Any?) = other is CustomTrackingProperties && other.properties == properties

    override fun hashCode() = properties.hashCode()

    override fun toString() = properties.toString()

    companion object {
        val emptyTrackingProperties = CustomTrackingProperties(emptyMap())

        // Copies the given map, so later changes to a mutable map passed in do not reach this
        // instance.
        fun from(properties: Map<String, Any>) = CustomTrackingProperties(properties.toMap())

        fun from(vararg properties: Pair<String, Any>) = CustomTrackingProperties(mapOf(*properties))
    }
}
