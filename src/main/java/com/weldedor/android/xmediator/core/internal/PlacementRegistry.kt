package com.weldedor.android.xmediator.core.internal

/**
 * Held by the locator for the placements of this process; nothing registers in it yet.
 */
internal class PlacementRegistry
