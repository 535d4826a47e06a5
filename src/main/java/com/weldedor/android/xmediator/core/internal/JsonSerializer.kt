/*
 * Converts values to and from JSON; the Gson version uses one default-configured Gson per
 * serializer for both directions.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.Gson

internal interface JsonSerializer {
    fun toJson(value: Any?): String

    fun <T> fromJson(json: String, type: Class<T>): T
}

internal class GsonJsonSerializer : JsonSerializer {
    private val gson = Gson()

    override fun toJson(value: Any?): String = gson.toJson(value)

    override fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
