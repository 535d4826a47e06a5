/*
 * Adds Category.debuggingSuite as an extension on the companion, so callers write it like the
 * built-in categories.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * The same instance is returned on every access to debuggingSuite.
 */
private val DEBUGGING_SUITE_CATEGORY = Category("DEBUGGING-SUITE")

internal val Category.Companion.debuggingSuite: Category
    get() = DEBUGGING_SUITE_CATEGORY
