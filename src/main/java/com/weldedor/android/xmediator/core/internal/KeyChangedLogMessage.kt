/*
 * Lazily builds a log line naming a changed key and its new value.
 */
package com.weldedor.android.xmediator.core.internal

internal class KeyChangedLogMessage(private val key: String, private val value: String) : () -> String {
    override fun invoke(): String = "Key Changed: $key with value: $value"
}
