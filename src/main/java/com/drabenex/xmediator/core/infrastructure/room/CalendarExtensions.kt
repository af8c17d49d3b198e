/*
 * Extension that moves this calendar back by the given number of days, mutating it, and returns
 * its epoch milliseconds.
 */
package com.drabenex.xmediator.core.infrastructure.room

import java.util.Calendar

private fun Calendar.getEpochDaysFromNow(days: Int): Long {
    add(Calendar.DAY_OF_YEAR, -days)
    return timeInMillis
}
