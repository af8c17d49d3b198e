/*
 * Builds a visibility-tracking container that holds a horizontally centered inner frame, sized
 * from the banner's dp size. Each inflate replaces the inner frame's child. Destroy empties both
 * views and drops them.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

class EmbeddableInflaterDefault(
    private val context: Context,
    private val bannerSize: BannerSize,
) : EmbeddableInflater {

    override var view: ViewVisibilityFrameLayout? = ViewVisibilityFrameLayout(context)

    /**
     * This must be declared after view, because initializers run in order and the frame attaches
     * itself to view.
     */
    private var bannerFrameLayout: ViewGroup? = FrameLayout(context).apply {
        view?.addView(
            this,
            FrameLayout.LayoutParams(
                dpToPx(bannerSize.width),
                dpToPx(bannerSize.height),
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        )
    }

    override fun inflate(embeddable: Embeddable) {
        bannerFrameLayout?.removeAllViews()
        bannerFrameLayout?.addView(embeddable.view)
    }

    override fun destroy() {
        bannerFrameLayout?.removeAllViews()
        view?.removeAllViews()
        bannerFrameLayout = null
        view=null
    }

    private fun dpToPx(dp: Int): Int {
        // For example, 320 dp at density 2.75 gives 880 px.
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
}
