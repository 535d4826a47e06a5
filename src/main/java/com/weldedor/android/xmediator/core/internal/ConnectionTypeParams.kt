/*
 * Turns a ConnectionType into a one-entry request parameter map holding its name lowercased with
 * the US locale.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Locale

internal fun ConnectionType.toConnectionTypeMap(): Map<String, String> =
    mapOf(RequestParamKey.CONNECTION_TYPE.toParamName() to name.lowercase(Locale.US))
