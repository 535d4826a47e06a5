/*
 * True when an adapter's exact runtime class is listed; subclasses of listed classes don't match.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.reflect.KClass

class TypeFilterPredicate(
    private val excludedTypes: List<KClass<out Adapter>>,
) : (Adapter) -> Boolean {
    override fun invoke(adapter: Adapter) = excludedTypes.contains(adapter::class)
}
