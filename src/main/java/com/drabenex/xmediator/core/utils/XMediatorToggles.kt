/*
 * Holds a process-wide store of string feature flags and answers boolean questions about them.
 * Flags live in two sets: a public one and an internal one. Every property and helper ends in
 * hasToggle, so a key present in either set counts as on. Keys ending in "disabled" are read
 * through `.not()`, which makes those features on by default; the other keys stay off until they
 * appear. Both setters replace their own set in place, and properties recompute on every access,
 * so any call order works; before the first setter call every lookup finds nothing.
 */
package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.ImpressionToggleKeys

import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet

import kotlin.jvm.JvmStatic

object XMediatorToggles {
    /**
     * Keys supplied through setToggles. A concurrent sorted set lets lookups from any thread run
     * while a setter is rewriting it, without a lock.
     */
    private val toggles = ConcurrentSkipListSet<String>()
    /**
     * Keys supplied through setInternalToggles. They are kept apart from the public set so each
     * setter replaces only its own keys and never removes the other's.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    /**
     * Each property is a getter rather than a stored value, so it reflects the sets at the moment
     * it is read, including after later setter calls.
     */
    internal val isAdRepository: Boolean get() = hasToggle("ad_repository")
    internal val isAdRepositoryIst: Boolean get() = hasToggle("ad_repository_ist")
    internal val isAdRepositorySmallCache: Boolean get() = hasToggle("ad_repository_small_cache")
    internal val adRepositoryShowReadyInstanceDisabled: Boolean get() = hasToggle("ad_repository_show_ready_instance_disabled")
    internal val isAllowBannerDisableAutorefresh: Boolean get() = hasToggle("xmediator_allow_banner_disable_autorefresh")
    /**
     * Inverted pattern: with both sets empty this returns true. Once
     * "xmediator_allow_banner_ads_reloading_disabled" is in either set, it returns false.
     */
    internal val isAllowBannerReloadingEnabled: Boolean get() = hasToggle("xmediator_allow_banner_ads_reloading_disabled").not()
    internal val isApplicationErrorTrackingEnabled: Boolean get() = hasToggle("xmediator_is_application_error_tracking_disabled").not()
    internal val isBackgroundPostbidEnabled: Boolean get() = hasToggle("background_postbid_enabled")
    internal val isBannerBlockDescendantsFocusabilityEnabled: Boolean get() = hasToggle("xmediator_banner_block_descendants_focusability_disabled").not()
    internal val isBannerManualLoadForceAutorefreshEnabled: Boolean get() = hasToggle("banner_manual_load_force_autorefresh")
    internal val isBufferEnabled: Boolean get() = hasToggle("xmediator_buffer_disabled").not()
    internal val isCircuitBreakerEnabled: Boolean get() = hasToggle("xmediator_is_circuit_breaker_disabled").not()
    internal val isCleanSavedIsChildDirectedEnabled: Boolean get() = hasToggle("xmediator_clean_saved_is_child_directed_enabled")
    internal val isCleanWaterfallCacheEnabled: Boolean get() = hasToggle("xmediator_is_clean_waterfall_cache_disabled").not()
    internal val isClientSessionIdForStatsEnabled: Boolean get() = hasToggle("client_session_id_for_stats_disabled").not()
    internal val isConsentInformationEnabled: Boolean get() = hasToggle("xmediator_consent_information_disabled").not()
    internal val isCMPConsentStringEnabled: Boolean get() = hasToggle("xmediator_consent_strings_disabled").not()
    internal val isConsentResolverEnabled: Boolean get() = hasToggle("adapter_consent_resolver")
    internal val isDebuggingSuiteEventViewerEnabled: Boolean get() = hasToggle("debugging_suite_event_viewer_disabled").not()
    internal val isDebuggingSuiteHeliumMetaAdapterEnabled: Boolean get() = hasToggle("debugging_suite_helium_meta_adapter")
    internal val isDebuggerSuiteEnabled: Boolean get() = hasToggle("xmediator_debugger_suite_disabled").not()
    internal val isDebuggerSuiteShakeDetectionEnabled: Boolean get() = hasToggle("xmediator_debugger_suite_shake_detection_disabled").not()
    internal val isDynamicStatsEnabled: Boolean get() = hasToggle("dynamic_stats_disabled").not()
    internal val isFastFirstImpressionEnabled: Boolean get() = hasToggle("xmediator_fast_first_impression_disabled").not()
    internal val isFullscreenScreenshotsReportEnabled: Boolean get() = hasToggle("fullscreen_screenshots_report")
    /**
     * This property is true only when "instance_caching" is present and
     * "instance_caching_already_loaded_disabled" is absent. With neither key present it is false,
     * even though its own disable key is missing.
     */
    internal val isInstanceCachingAlreadyLoadedEnabled: Boolean get() = hasToggle("instance_caching_already_loaded_disabled").not() && isInstanceCachingEnabled
    internal val isInstanceCachingEnabled: Boolean get() = hasToggle("instance_caching")
    internal val isInstanceCachingNotLimitEnabled: Boolean get() = hasToggle("instance_caching_no_limit")
    internal val isInstanceSoftTimeoutEnabled: Boolean get() = hasToggle("instance_soft_timeout_disabled").not()
    /**
     * This property, and the other properties named ...Disabled that have no `.not()`, report the
     * disable key directly: they are true when the key is present and false by default.
     */
    internal val isLatencyFixDisabled: Boolean get() = hasToggle("xmediator_latency_fix_disabled")
    internal val isLazyBufferFix: Boolean get() = hasToggle("lazy_buffer_fix")
    internal val isMetaViaAdMobDebugEnabled: Boolean get() = hasToggle("xmediator_is_meta_via_admob_debug_enabled")
    internal val isPopulateExtrasEnabled: Boolean get() = hasToggle("xmediator_populate_extras_enabled")
    internal val isPostbidAfterFfiEnabled: Boolean get() = hasToggle("postbid_after_ffi")
    internal val isRemoteLoggingDisabled: Boolean get() = hasToggle("xmediator_remote_logging_disabled")
    internal val isRequestBodyCompressionEnabled: Boolean get() = hasToggle("request_body_compression_disabled").not()
    internal val isSendReportsRetryEnabled: Boolean get() = hasToggle("xmediator_send_error_reports_retry_disabled").not()
    internal val isSendReportsToApiEnabled: Boolean get() = hasToggle("xmediator_send_error_reports_to_api_disabled").not()
    internal val isWaterfallPacingEnabled: Boolean get() = hasToggle("waterfall_pacing_disabled").not()
    internal val showOnMainThread: Boolean get() = hasToggle("show_on_main_thread_disabled").not()
    internal val destroyFastInstanceOnMain: Boolean get() = hasToggle("destroy_fast_instance_on_main_disabled").not()
    internal val adRepositoryNotConsume: Boolean get() = hasToggle("ad_repository_not_consume")
    internal val adRepositoryFastResponse: Boolean get() = hasToggle("ad_repository_fast_response")
    internal val adRepositoryLoadAdCache: Boolean get() = hasToggle("ad_repository_load_ad_cache_disabled").not()
    internal val adRepositoryIgnoreLazy: Boolean get() = hasToggle("ad_repository_ignore_lazy")
    internal val bannerImpressionErrorEnabled: Boolean get() = hasToggle("banner_impression_error_disabled").not()
    internal val gdprAppliesByEconomicAreaEnabled: Boolean get() = hasToggle("gdprapplies_by_economicarea")
    internal val hasConsentByHasUserConsentEnabled: Boolean get() = hasToggle("hasconsent_by_hasuserconsent")
    internal val bannerAppBidderSizeEnabled: Boolean get() = hasToggle("xmediator_banner_app_bidder_size_disabled").not()
    internal val papertrailMillisecondsEnabled: Boolean get() = hasToggle("papertrail_milliseconds_disabled").not()
    internal val fullscreenRelaxedStateMachineEnabled: Boolean get() = hasToggle("xmediator_fullscreen_relaxed_state_machine_enabled")
    internal val bannerRequestCancellingFixEnabled: Boolean get() = hasToggle("xmediator_banner_request_cancelling_fix_disabled").not()
    internal val anrTrackingEnabled: Boolean get() = hasToggle("xmediator_anr_tracking_disabled").not()
    internal val crashTrackingEnabled: Boolean get() = hasToggle("xmediator_crash_tracking_disabled").not()
    internal val initMessageLogEnabled: Boolean get() = hasToggle("xmediator_init_message_log_disabled").not()
    internal val impressionEcpmOverrideEnabled: Boolean get() = hasToggle("impression_ecpm_override_disabled").not()
    internal val bannerNetworkMissingImpression: Boolean get() = hasToggle("banner_network_missing_impression")
    internal val clientSessionResetDisabled: Boolean get() = hasToggle("client_session_reset_disabled")
    /**
     * Live testing also depends on isDebuggerSuiteEnabled. Adding
     * "xmediator_debugger_suite_disabled" turns live testing off even when its own disable key is
     * absent.
     */
    internal val liveTestingEnabled: Boolean get() = hasToggle("xmediator_live_testing_disabled").not() && isDebuggerSuiteEnabled
    internal val healthTrackingEnabled: Boolean get() = hasToggle("xmediator_health_tracking_enabled")
    internal val debuggingSuiteDeveloperSettings: Boolean get() = hasToggle("debugging_suite_developer_settings")
    internal val debuggingSuiteHeliumAdapters: Boolean get() = hasToggle("debugging_suite_helium_adapters_disabled").not()
    internal val ffiLegacyComparisonEnabled: Boolean get() = hasToggle("ffi_legacy_comparison_enabled")
    internal val forceTestDevice: Boolean get() = hasToggle("xmediator_force_test_device")
    internal val sendABTestsInErrors: Boolean get() = hasToggle("send_ab_tests_in_errors")
    internal val useClientLifecycleId: Boolean get() = hasToggle("use_client_lifecycle_id_disabled").not()
    internal val viewabilityTransparencyDisabled: Boolean get() = hasToggle("banner_viewability_transparency_disabled")
    internal val viewabilityObstructionDisabled: Boolean get() = hasToggle("banner_viewability_obstructed_disabled")
    internal val viewabilityTransparencyRestrictiveEnabled: Boolean get() = hasToggle("banner_viewability_restrictive_transparency")
    internal val bannerExponentialBackoffDisabled: Boolean get() = hasToggle("xmediator_banner_exponential_backoff_disabled")
    internal val bannerForceLoadOnResume: Boolean get() = hasToggle("banner_force_load_on_resume")
    internal val xifaInAdapterEnabled: Boolean get() = hasToggle("xifa_in_adapter")
    internal val contextDisableDefaultProvider: Boolean get() = hasToggle("context_disable_default_provider")
    internal val useTopActivity: Boolean get() = hasToggle("context_use_top_activity")
    internal val useTopActivities: Boolean get() = hasToggle("context_use_top_activities")
    internal val devicePropertiesEnabled: Boolean get() = hasToggle("xmediator_device_properties_tracking_disabled").not()
    internal val detectStrictModeViolationsEnabled: Boolean get() = hasToggle("xmediator_detect_strict_mode_violations_enabled")
    internal val adapterVersionsEnabled: Boolean get() = hasToggle("xmediator_adapter_versions_disabled").not()
    internal val clearTimeControlCallbackOnCancel: Boolean get() = hasToggle("clear_timeout_control_callback_disabled").not()
    internal val reportedEcpmOverride: Boolean get() = hasToggle("reported_ecpm_override_disabled").not()
    internal val statsLocalEnabled: Boolean get() = hasToggle("xmediator_historic_cpm_load_stats_properties_disabled").not()
    internal val doNotSellFalseOnNull: Boolean get() = hasToggle("donotsell_false_on_null")
    internal val trackingEnabled: Boolean get() = hasToggle("xmediator_tracking_disabled").not()
    internal val trackNativeCrashes: Boolean get() = hasToggle("track_native_crashes")
    internal val trackWebViewProperties: Boolean get() = hasToggle("track_web_view_properties")

    /**
     * The union builds a new set on each access, so a key held in both sets appears once. A set
     * returned here does not change when a setter runs later.
     */
    internal val all: Set<String> get() = toggles + internalToggles

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        this.toggles.apply {
            retainAll(toggles)
            addAll(toggles)
        }
    }

    /**
     * Uses the same retain-then-add replacement as setToggles, applied only to the internal set.
     * Public keys stay untouched, and any key still held publicly keeps answering true.
     */
    internal fun setInternalToggles(toggles: Set<String>) {
        this.internalToggles.apply {
            retainAll(toggles)
            addAll(toggles)
        }
    }

    // Enabled globally or for the given network, unless explicitly disabled for that network.
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean =
        networkName?.lowercase(Locale.ENGLISH)?.let {
            (hasToggle(ImpressionToggleKeys.trackImpressionToggle("banner")) || hasToggle(
                ImpressionToggleKeys.trackImpressionNetworkToggle("banner", it)
            )) && hasToggle(ImpressionToggleKeys.disabledImpressionNetworkToggle("banner", it)).not()
        } ?: false

    /**
     * Fullscreen works like the banner check but builds its keys with "fullscreen". The network
     * name is lowercased with Locale.ENGLISH, so key matching does not depend on the device locale
     * or the caller's casing. A null name short-circuits to false. The per-network disable key
     * overrides both the global and the per-network enable keys. For example, with the global
     * fullscreen key and the network's disabled key both present, the result is false.
     */
    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean =
        networkName?.lowercase(Locale.ENGLISH)?.let {
            (hasToggle(ImpressionToggleKeys.trackImpressionToggle("fullscreen")) || hasToggle(
                ImpressionToggleKeys.trackImpressionNetworkToggle("fullscreen", it)
            )) && hasToggle(ImpressionToggleKeys.disabledImpressionNetworkToggle("fullscreen", it)).not()
        } ?: false

    /**
     * The lookup is an exact, case-sensitive membership test. It checks the public set first and
     * then the internal set, and presence in either one is enough. No key can be forced off while
     * the other set still holds it.
     */
    private fun hasToggle(toggle: String): Boolean = toggles.contains(toggle) || internalToggles.contains(toggle)
}
