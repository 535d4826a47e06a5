/*
 * Two fixed logging categories, reached as Category.eventTracking and Category.errorReporting,
 * each returning the same single instance on every read.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

private val EVENT_TRACKING_CATEGORY = Category("EVENT-TRACKING")

private val ERROR_REPORTING_CATEGORY = Category("ERROR-REPORTING")

internal val Category.Companion.eventTracking: Category
    get() = EVENT_TRACKING_CATEGORY

internal val Category.Companion.errorReporting: Category
    get() = ERROR_REPORTING_CATEGORY
