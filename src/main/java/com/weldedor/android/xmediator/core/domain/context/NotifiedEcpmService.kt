package com.weldedor.android.xmediator.core.domain.context

/**
 * Handed to each waterfall loader; it holds nothing yet.
 */
internal class NotifiedEcpmService
