/*
 * Instantiates an adapter by reflection from its class name and wraps it as success. Any failure
 * is wrapped as an Unexpected error whose message includes the classname and the cause.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Builds a network adapter from its classname with the public no-argument constructor. A class
 * that is missing or cannot be built gives an Unexpected error.
 */
internal class InitializableNetworkProvider {
    fun find(classname: String): Either<AdapterLoadError, Any> = try {
        success(Class.forName(classname).getDeclaredConstructor().newInstance())
    } catch (e: Exception) {
        error(AdapterLoadError.Unexpected("adapter $classname not available: $e"))
    } catch (e: LinkageError) {
        error(AdapterLoadError.Unexpected("adapter $classname not available: $e"))
    }
}
