/*
 * Lowercases the name of three key types with Locale.US, so the result does not change with the
 * device's default locale.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Locale

internal fun RequestParamKey.lowercaseName(): String = name.lowercase(Locale.US)

internal fun AdsInfoKey.lowercaseName(): String = name.lowercase(Locale.US)

internal fun DeviceInfoKey.lowercaseName(): String = name.lowercase(Locale.US)
