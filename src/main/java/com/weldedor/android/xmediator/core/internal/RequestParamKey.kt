/*
 * An enum of request parameter keys whose string form matches toParamName, so a key can be used
 * directly in templates.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Keys of request parameters; toString() and toParamName() give the lowercase key.
 */
internal enum class RequestParamKey {
    CONNECTION_TYPE;

    fun toParamName(): String = lowercaseName()

    override fun toString(): String = toParamName()
}
