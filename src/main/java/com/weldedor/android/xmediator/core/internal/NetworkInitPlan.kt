/*
 * Holds the parsed init response. Consent and buffer settings are kept as raw DTOs and converted
 * by their getters; every other field is read as stored.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.annotations.SerializedName

/**
 * The init response. Gson sets these fields by name; a key missing from the JSON keeps the default
 * shown here.
 */
internal class NetworkInitPlan {
    @SerializedName("session_id")
    var sessionId = ""
        private set

    @SerializedName("parent_session_id")
    var parentSessionId: String? = null
        private set

    @SerializedName("load_id")
    var loadId: String? = null
        private set

    @SerializedName("auction_id")
    var auctionId: String? = null
        private set

    @SerializedName("global_session_data")
    var globalSessionData: Map<String, Any>? = null
        private set

    @SerializedName("networks")
    var networks: List<NetworkInitItem> = emptyList()
        private set

    /**
     * How long each network may take to pre-initialize.
     */
    @SerializedName("networks_init_timeout_ms")
    var timeoutMillis = 10_000L
        private set

    @SerializedName("stats")
    var stats = Stats()
        private set

    @SerializedName("stats_abandon_mediation_result")
    var statsAbandonMediationResult = false
        private set

    @SerializedName("csat_custom_data")
    var csatCustomData: Map<String, Any>? = null
        private set

    @SerializedName("ab_tests")
    var abTests: List<String> = emptyList()
        private set

    @SerializedName("remote_config")
    var remoteConfig = RemoteConfig()
        private set

    @SerializedName("test_device")
    var isTestDevice = false
        private set

    @SerializedName("consent_information")
    private var consent: ConsentInformationDto? = null

    @SerializedName("buffer_configuration")
    private var buffers: List<PlacementConfigurationDto>? = null

    /**
     * Converted on every read; null when the response had no consent_information.
     */
    val consentInformation: ConsentInformation?
        get() = consent?.toConsentInformation()

    /**
     * Null when buffer_configuration is absent; an empty list gives a configuration with no
     * placements, and entries keep their order.
     */
    val bufferConfiguration: BufferConfiguration?
        get() = buffers?.let { list -> BufferConfiguration(list.map { it.toPlacementConfiguration() }) }

    /**
     * Only the session id serves as the result data.
     */
    fun toResultData(): String = sessionId

    /**
     * Leaves out every field except the session id, networks and timeout.
     */
    override fun toString() = "NetworkInitPlan(sessionId=$sessionId, networks=$networks, timeoutMillis=$timeoutMillis)"
}
