/*
 * Gson-mapped shapes of the remote configuration; the setters are private, so only deserialization
 * fills the fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.google.gson.annotations.SerializedName

/**
 * The "circuit_breaker" object of the init response's "remote_config": after failureThreshold
 * failed waterfall requests in a row, requests stop for openMillis.
 */
internal class CircuitBreakerConfig {
    /**
     * Both stay zero when the response lacks the key, since the field initializers run before Gson
     * fills the fields.
     */
    @SerializedName("failure_threshold")
    var failureThreshold = 0
        private set

    @SerializedName("open_ms")
    var openMillis = 0L
        private set
}

/**
 * The init response's "remote_config" object.
 */
internal class RemoteConfig {
    /**
     * Null when the response has no circuit breaker, which the repository treats as a removal.
     */
    @SerializedName("circuit_breaker")
    var circuitBreaker: CircuitBreakerConfig? = null
        private set

    /**
     * Remote logging, e.g. {"token": "abc", "level": "WARN"}.
     */
    @SerializedName("log_config")
    var logConfig: LogConfig? = null
        private set
}
