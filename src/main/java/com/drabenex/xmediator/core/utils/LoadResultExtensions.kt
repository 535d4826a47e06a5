package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.LoadResult

/**
 * The network of the instance that filled, null for a no-fill.
 */
internal fun LoadResult.getNetworkName(): String? = matchedSource?.instance?.name
