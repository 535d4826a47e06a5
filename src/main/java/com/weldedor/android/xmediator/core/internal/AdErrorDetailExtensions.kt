package com.weldedor.android.xmediator.core.internal

/**
 * The text the event viewer shows for a failed request.
 */
internal fun AdError.AdErrorDetail.toPayloadError(): String = message
