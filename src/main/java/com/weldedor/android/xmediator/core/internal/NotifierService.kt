/*
 * Each call hands one payload and its event type over for delivery.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Delivers ad events to the backend.
 */
internal interface NotifierService {
    suspend fun notify(type: AdEventType, payload: AdPayload)
}
