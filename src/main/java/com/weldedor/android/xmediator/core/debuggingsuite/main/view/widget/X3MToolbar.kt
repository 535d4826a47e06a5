/*
 * Toolbar built in code for the debugging suite screens. The caller sets the title, shows the
 * navigation item and attaches its action; sizes are given in dp and sp, and dp is turned into
 * pixels with the display density.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Built in code: a horizontal bar with a navigation item, hidden until showNavigationAsArrow, and a
 * title. No drawable resource exists, so the navigation item is the word "Back".
 */
internal class X3MToolbar(context: Context) : LinearLayout(context) {

    private val navigation = TextView(context).apply {
        text = "Back"
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), 0, dp(16), 0)
        // GONE rather than INVISIBLE, so the title starts at the left edge until navigation is
        // shown.
        visibility = GONE
    }

    private val title = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), 0, dp(16), 0)
    }

    init {
        orientation = HORIZONTAL
        addView(navigation, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        // Width 0 with weight 1 makes the title fill whatever space the navigation item leaves.
        addView(title, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun showNavigationAsArrow() {
        navigation.visibility = VISIBLE
    }

    fun setNavigationAction(action: () -> Unit) {
        // Setting a new action replaces the earlier one.
        navigation.setOnClickListener { action() }
    }

    /**
     * The result is truncated toward zero, e.g. 16 dp at density 1.33 is 21.28, giving 21 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
