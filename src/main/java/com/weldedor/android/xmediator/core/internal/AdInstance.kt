package com.weldedor.android.xmediator.core.internal

/**
 * An instance by its position in the list being loaded, as the "(7) (pid:…)" log lines show it.
 */
internal data class AdInstance(val position: Int)
