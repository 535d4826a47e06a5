/*
 * Wraps adapter configurations for the loader and answers identity questions by comparing
 * configuration ids, plus the source's placement key when one is recorded. For example, a loaded
 * wrapper with id "a" and source placement "p1" matches instance "a" only for placement key "p1".
 */
package com.weldedor.android.xmediator.core.internal

/**
 * A waterfall instance as the loader handles it; source tells where a cached instance came from.
 */
internal data class ConfigurationWrapper(
    val configuration: WaterfallAdapterConfiguration,
    val source: InstanceSourceInfo? = null,
) {
    /**
     * A callback counts only for the instance being loaded now; with none current, every callback
     * counts.
     */
    fun isRelevant(current: ConfigurationWrapper?, lifecycleId: String): Boolean =
        current == null || current.configuration.id == configuration.id

    fun toResolutionInfo(): WaterfallAdapterConfiguration = configuration

    fun asInstanceValue(): CacheableConfiguration = CacheableConfiguration(this, fromResolutionInfo())
}

/**
 * Each configuration is wrapped with no source, so isInstanceAlreadyLoaded matches these wrappers
 * on id alone.
 */
internal fun List<WaterfallAdapterConfiguration>.fromDemandPlacementConfig(): List<ConfigurationWrapper> =
    map { ConfigurationWrapper(it) }

/**
 * Whether loaded is the same instance of the same placement as instance.
 */
internal fun isInstanceAlreadyLoaded(
    loaded: ConfigurationWrapper,
    instance: WaterfallAdapterConfiguration,
    placementKey: String,
): Boolean = loaded.configuration.id == instance.id &&
    (loaded.source == null || loaded.source.placementKey == placementKey)
