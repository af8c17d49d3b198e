/*
 * Publishes as a StateFlow whether this layout is attached to a window and shown. The value is
 * worked out again on attach, detach, visibility changes and when a hierarchy listener is set.
 * Collectors see only changes, because a StateFlow drops a value equal to its current one.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ViewVisibilityFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    val viewVisibilityStateFlow: StateFlow<ViewVisibility>
    private val mutableStateFlow: MutableStateFlow<ViewVisibility>
    private var attached = false

    init {
        // Built before any attach, so the first value is always Hidden.
        mutableStateFlow = MutableStateFlow(getViewVisibility())
        viewVisibilityStateFlow = mutableStateFlow.asStateFlow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        emitVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        emitVisibility()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        emitVisibility()
    }

    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        emitVisibility()
    }

    private fun emitVisibility() {
        // tryEmit on a MutableStateFlow never suspends and always sets the value.
        mutableStateFlow.tryEmit(getViewVisibility())
    }

    /**
     * isShown covers this view and its ancestors being visible, and both it and attached must hold
     * for Shown.
     */
    private fun getViewVisibility(): ViewVisibility =
        if (attached && isShown) ViewVisibility.Shown else ViewVisibility.Hidden
}
