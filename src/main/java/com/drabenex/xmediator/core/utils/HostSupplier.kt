/*
 * Reads the API host on every call; nothing is cached.
 */
package com.drabenex.xmediator.core.utils

/**
 * The API base URL comes from the "xmediator.host" system property; Retrofit needs it to end in "/".
 */
internal object HostSupplier {
    private const val HOST_PROPERTY = "xmediator.host"

    /**
     * Throws IllegalStateException naming the property when it is unset; otherwise the value is
     * returned as it is.
     */
    fun getHost(): String =
        checkNotNull(System.getProperty(HOST_PROPERTY)) { "System property $HOST_PROPERTY is not set" }
}
