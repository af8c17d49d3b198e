package com.drabenex.xmediator.core.domain.banner

/**
 * Banner sizes in dp: Phone is the 320x50 banner, Tablet the 728x90 leaderboard.
 */
enum class BannerSize(val width: Int, val height: Int) {
    Phone(320, 50),
    Tablet(728, 90),
}
