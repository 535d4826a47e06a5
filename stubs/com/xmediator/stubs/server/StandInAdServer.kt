// Stands in for the XMediator ad server: init, waterfall and next phase requests, ad events, error reports
// and remote logs, answered on 127.0.0.1 from a StandInConfig and the request, with everything received kept.
package com.xmediator.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream

class StandInAdServer(@Volatile var config: StandInConfig) {
    /** One received request: path (e.g. "/xmediator/event/Impression") and body, gunzipped. */
    data class Received(val path: String, val body: String)

    val received: MutableList<Received> = CopyOnWriteArrayList()

    private val gson = Gson()
    private val counter = AtomicInteger()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Base URL for the System property "xmediator.host". */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    fun start(): StandInAdServer = apply {
        val executor = Executors.newCachedThreadPool { Thread(it, "stand-in-ad-server").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(executor)
            start()
        }
        this.executor = executor
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The received requests whose path starts with [prefix], e.g. "/xmediator/event/". */
    fun receivedAt(prefix: String): List<Received> = received.filter { it.path.startsWith(prefix) }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val gzipped = exchange.requestHeaders.getFirst("Content-Encoding")?.contains("gzip") == true
            val body = exchange.requestBody.let { if (gzipped) GZIPInputStream(it) else it }.readBytes().toString(Charsets.UTF_8)
            received += Received(path, body)
            val (status, answer) = try {
                when {
                    path == "/v1/init" -> 200 to init()
                    path == "/xmediator/waterfall" -> 200 to waterfall(json(body))
                    path == "/xmediator/waterfall/next-phase" -> 200 to nextPhase(json(body))
                    path.startsWith("/xmediator/event/") || path == "/xmediator/error" || path == "/v1/logs" -> 200 to emptyMap<String, Any?>()
                    else -> 404 to emptyMap<String, Any?>()
                }
            } catch (e: Exception) {
                println("[stand-in server] $path: $e")
                500 to mapOf<String, Any?>("error" to e.toString())
            }
            val bytes = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun json(body: String): JsonObject = JsonParser.parseString(body).asJsonObject

    private fun init(): Map<String, Any?> = mapOf(
        "session_id" to "s-${counter.incrementAndGet()}",
        "networks_init_timeout_ms" to config.networksInitTimeoutMillis,
        "test_device" to config.testDevice,
        "remote_config" to config.logConfig?.let { mapOf("log_config" to it) },
        "networks" to config.networks.map { network ->
            mapOf(
                "id" to network.name,
                "name" to network.name,
                "classname" to network.classname,
                "enabled" to network.enabled,
                "params" to listOfNotNull(
                    "name" to network.name,
                    "init" to if (network.initFails) "fail" else "ok",
                    network.bid?.let { "bid" to it },
                ).toMap(),
            )
        },
        "buffer_configuration" to config.buffers.map {
            mapOf("id" to it.placementId, "ad_type" to it.adType, "lazy_load" to it.lazyLoad, "buffer_size" to it.size, "priority" to it.priority)
        },
    )

    /**
     * The placement's instances for the requested placement id and ad type, each network's app bid (from
     * "load_options") replacing its configured eCPM, highest eCPM first; none is a no fill.
     */
    private fun waterfall(request: JsonObject): Map<String, Any?> {
        val placement = placementOf(request)
        val bids = request.getAsJsonObject("load_options")?.getAsJsonArray("bids")
            ?.associate { it.asJsonObject["network"].asString to it.asJsonObject["ecpm"].asDouble }.orEmpty()
        return response(
            lifecycleId = request["lifecycle_id"]?.takeUnless { it.isJsonNull }?.asString,
            placement = placement,
            instances = placement?.instances.orEmpty(),
            bids = bids,
            nextPhase = placement?.postbid?.isNotEmpty() == true,
        )
    }

    /** The placement's postbid instances, for the lifecycle of the phase before. */
    private fun nextPhase(request: JsonObject): Map<String, Any?> {
        val placement = placementOf(request)
        return response(
            lifecycleId = request.getAsJsonObject("load_result")?.get("lifecycleId")?.asString,
            placement = placement,
            instances = placement?.postbid.orEmpty(),
            bids = emptyMap(),
            nextPhase = false,
        )
    }

    private fun placementOf(request: JsonObject): StandInConfig.Placement? {
        val id = request["placement_id"]?.asString
        val adType = request["ad_type"]?.asString
        return config.placements.firstOrNull { it.id == id && it.adType.equals(adType, ignoreCase = true) }
    }

    private fun response(
        lifecycleId: String?,
        placement: StandInConfig.Placement?,
        instances: List<StandInConfig.Instance>,
        bids: Map<String, Double>,
        nextPhase: Boolean,
    ): Map<String, Any?> {
        val n = counter.incrementAndGet()
        val networks = config.networks.associateBy { it.name }
        return mapOf(
            "waterfall_id" to "wf-$n",
            "lifecycle_id" to (lifecycleId ?: "lid-$n"),
            "auto_refresh" to placement?.autoRefreshSeconds,
            "instances" to instances.mapIndexed { index, instance ->
                val network = checkNotNull(networks[instance.network]) { "no network ${instance.network}" }
                mapOf(
                    "id" to "${placement!!.id}-${network.name}-$index",
                    "name" to network.name,
                    "classname" to network.adClassname,
                    "ecpm" to (bids[network.classname] ?: instance.ecpm),
                    "params" to mapOf("network" to network.name, "outcome" to instance.outcome.param),
                    "viewability" to mapOf("track_network_impressions" to placement.trackNetworkImpressions),
                )
            }.sortedByDescending { it["ecpm"] as Double },
            "next_phase" to if (nextPhase) mapOf("name" to "postbid") else null,
        )
    }
}
