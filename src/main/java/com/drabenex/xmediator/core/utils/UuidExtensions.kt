/*
 * Returns the text after the last hyphen of this UUID's string form, which is its final
 * 12-hex-digit group.
 */
package com.drabenex.xmediator.core.utils

import java.util.UUID

fun UUID.short() = toString().split("-").last()
