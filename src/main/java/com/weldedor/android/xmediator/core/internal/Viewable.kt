package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.Flow

/**
 * Something on screen whose being shown can be watched.
 */
internal interface Viewable {
    /**
     * Emits the current value at once, then each change.
     */
    val beingShownFlow: Flow<Boolean>
}
