/*
 * Runs one ad load by building a bid from the parent loader's factory and context, then loading
 * it.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdLoadLambda(private val parent: AdBufferLoader, private val request: AdLoadRequest, private val placement: String) {
    suspend operator fun invoke() = parent.bidFactory.create(request, placement, parent.application, parent.activityReference).load()
}
