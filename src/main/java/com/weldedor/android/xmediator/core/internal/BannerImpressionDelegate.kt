/*
 * Receives the impression data of a banner from its owner.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ImpressionData

internal interface BannerImpressionDelegate {
    fun notifyImpression(data: ImpressionData)
}
