package com.drabenex.xmediator.core.domain.core

/**
 * A span of time, kept in milliseconds and printed as its number of milliseconds.
 */
class Duration private constructor(private val milliseconds: Long) {

    fun inMilliseconds(): Long = milliseconds

    override fun equals(other: Any?): Boolean = other is Duration && other.milliseconds == milliseconds

    override fun hashCode(): Int = milliseconds.hashCode()

    override fun toString(): String = milliseconds.toString()

    companion object {
        @JvmField
        val ZERO = Duration(0)

        @JvmStatic
        fun fromMilliseconds(milliseconds: Long): Duration = Duration(milliseconds)
    }
}
