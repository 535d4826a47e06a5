/*
 * Holds the shared logging category for API compression messages.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

private val API_COMPRESSION_CATEGORY = Category("API-COMPRESSION")

internal val Category.Companion.apiCompressionCategory: Category
    get() = API_COMPRESSION_CATEGORY
