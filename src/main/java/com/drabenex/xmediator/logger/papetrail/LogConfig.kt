/*
 * Holds the log level plus optional user and app ids, which default to empty.
 */
package com.drabenex.xmediator.logger.papetrail

import com.drabenex.xmediator.core.utils.logging.Level

data class LogConfig(val level: Level, val userId: String = "", val appId: String = "")
