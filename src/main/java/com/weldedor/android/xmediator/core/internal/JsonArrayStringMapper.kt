/*
 * Turns an index into the JSONArray entry read with optString, so lookups do not throw.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import org.json.JSONArray

internal class JsonArrayStringMapper(private val array: JSONArray) : Lambda<String>(1), Function1<Int, String> {
    override fun invoke(index: Int): String = array.optString(index)
}
