/*
 * A sealed message type whose only case, Update, carries one untyped value.
 */
package com.weldedor.android.xmediator.core.internal

sealed class SessionMessage {
    data class Update(val value: Any?) : SessionMessage()
}
