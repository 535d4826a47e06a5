/*
 * Holds session values in separate volatile fields, each written by its own save or setter and
 * readable from any thread. sessionParams builds a fresh map from the current fields on each call,
 * so values saved later show up in the next report.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Session values the init response hands out, kept for the rest of the process. Nothing is set
 * before a successful init.
 */
internal object SessionParamsRepository : SessionIdProvider {
    @Volatile
    private var sessionId: String? = null

    @Volatile
    private var sessionIds: SessionIds? = null

    @Volatile
    var statsParams: StatsParams? = null
        private set

    @Volatile
    private var csatCustomData: Map<String, Any>? = null

    @Volatile
    private var abTests: List<String>? = null

    @Volatile
    var statAbandonMediation: Boolean = false
        private set

    @Volatile
    var statsCustomData: Map<String, Any>? = null
        private set

    fun save(sessionId: String) {
        this.sessionId = sessionId
    }

    fun save(sessionIds: SessionIds) {
        this.sessionIds = sessionIds
    }

    fun save(statsParams: StatsParams) {
        this.statsParams = statsParams
    }

    fun save(csatCustomData: Map<String, Any>) {
        this.csatCustomData = csatCustomData
    }

    fun save(abTests: List<String>) {
        this.abTests = abTests
    }

    /**
     * These are named setters rather than save overloads because setStatsCustomData takes the same
     * Map<String, Any> type as the save for csat data, so it could not be another save.
     */
    fun setStatAbandonMediation(abandon: Boolean) {
        statAbandonMediation = abandon
    }

    fun setStatsCustomData(customData: Map<String, Any>) {
        statsCustomData = customData
    }

    fun sessionId(): String? = sessionId

    /**
     * Null values are kept, so a report shows which ids were not set yet. AB tests appear only
     * once saved, which SdkInitializer does only with send_ab_tests_in_errors.
     */
    override fun sessionParams(): Map<String, Any?> = buildMap {
        // E.g. before any save the map is {session_id=null, parent_session_id=null, load_id=null,
        // auction_id=null}.
        put("session_id", sessionId)
        put("parent_session_id", sessionIds?.parentSessionId)
        put("load_id", sessionIds?.loadId)
        put("auction_id", sessionIds?.auctionId)
        csatCustomData?.let { put("csat_custom_data", it) }
        abTests?.let { put("ab_tests", it) }
    }
}
