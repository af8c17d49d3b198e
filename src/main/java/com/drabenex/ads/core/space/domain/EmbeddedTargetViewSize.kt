/*
 * Banner sizes in dp; the only one is 320 by 50.
 */
package com.drabenex.ads.core.space.domain

enum class EmbeddedTargetViewSize(val widthDp: Int, val heightDp: Int) {
    MOBILE_LEADERBOARD(320, 50),
}
