/*
 * Extends FrameLayout to hold the banner and mirrors attach and visibility callbacks into a
 * StateFlow. On demand it also says how much of the view is on screen and which view covers it.
 * The StateFlow drops repeated equal values, so watchers see only real changes.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The banner's container view. It is being shown while it is attached to a window and visible with
 * all its parents (whether the window itself is visible is left to the activity lifecycle).
 */
internal class ViewabilityObserver(context: Context) : FrameLayout(context), Viewable {
    private val beingShown = MutableStateFlow(false)

    override val beingShownFlow: Flow<Boolean> = beingShown

    /**
     * The first shown view drawn after this one (a later sibling of it or of a parent) that overlaps
     * it, or null.
     */
    val obstructingViewInfo: ObstructingViewInfo?
        get() {
            val bounds = Rect()
            if (!getGlobalVisibleRect(bounds)) return null
            var child: View = this
            var parent = child.parent as? ViewGroup
            while (parent != null) {
                // Only siblings after the current child are checked. The walk then moves up to the
                // parent, so covering views anywhere above in the tree are found.
                for (index in parent.indexOfChild(child) + 1 until parent.childCount) {
                    val sibling = parent.getChildAt(index)
                    val siblingBounds = Rect()
                    if (sibling.isShown && sibling.getGlobalVisibleRect(siblingBounds) && Rect.intersects(bounds, siblingBounds)) {
                        return ObstructingViewInfo(
                            sibling.javaClass.name,
                            parent.javaClass.name,
                            sibling.contentDescription?.toString(),
                        )
                    }
                }
                child = parent
                parent = child.parent as? ViewGroup
            }
            return null
        }

    /**
     * Percentage of this view's area that is on screen.
     */
    fun visiblePercentage(): Int {
        val visible = Rect()
        // Long math keeps width times height times 100 from overflowing Int.
        val area = width.toLong() * height
        if (area == 0L || !getGlobalVisibleRect(visible)) return 0
        // The result truncates; e.g. a 1080×300 view with 1080×150 on screen gives 162000 * 100 /
        // 324000 = 50.
        return (visible.width().toLong() * visible.height() * 100 / area).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isShown is true only when this view and all its parents are visible.
        beingShown.value = isShown
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        beingShown.value = false
    }

    // Called while attached whenever this view or a parent changes visibility.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        beingShown.value = isShown
    }
}
