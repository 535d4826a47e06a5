/*
 * The states of a banner, from creation to destruction.
 */
package com.weldedor.android.xmediator.core.internal

internal enum class BannerState {
    Created,
    Load,
    Fill,
    NoFill,
    RequestFailed,
    Destroy,
}
