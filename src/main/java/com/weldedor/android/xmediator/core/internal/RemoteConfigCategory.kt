/*
 * Holds the shared logging category for remote config messages.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

private val REMOTE_CONFIG_CATEGORY = Category("REMOTE-CONFIG")

internal val Category.Companion.remoteConfigCategory: Category
    get() = REMOTE_CONFIG_CATEGORY
