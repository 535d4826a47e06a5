/*
 * Turns one waterfall instance into one outcome for the resolver, except on a soft timeout, which
 * reports twice. loadInstance() builds the adapter by reflection and stores it and its params for
 * load() and cancel(). It then awaits LoadableCoroutine's run under the instance timeout. A fill
 * becomes an AdEvent passed to onLoadSuccess; a build failure, an error or a hard timeout goes to
 * onInstanceFailed, after the adapter is destroyed where one exists. The loadable and params
 * fields hold only the latest instance's values.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loads one waterfall instance: creates its adapter from the instance's classname and loads it within
 * the instance's timeout. Past the timeout the instance fails; with soft timeouts on, the load goes on
 * and a late fill is still reported.
 */
internal class LoadingRepository(
    val application: Application,
    val reference: Activity?,
    private val adType: AdType,
    private val bannerSize: Banner.Size?,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val uuid: String,
) {
    private var loadable: Loadable? = null
    /**
     * Read by load() to build the AdapterLoadRequest, so loadInstance() sets it before the load
     * starts.
     */
    private var params: Map<String, Any> = emptyMap()

    suspend fun loadInstance(wrapper: ConfigurationWrapper, callback: WaterfallCallback) {
        val configuration = wrapper.configuration
        val startTime = timeProvider.millis()
        val loadable = try {
            // A missing class, a missing no-argument constructor, or a class that is not a
            // Loadable all throw here and are reported as Unexpected failures.
            Class.forName(configuration.classname).getDeclaredConstructor().newInstance() as Loadable
        } catch (e: Exception) {
            callback.onInstanceFailed(wrapper.failure(AdapterLoadError.Unexpected("adapter ${configuration.classname}: $e"), startTime))
            return
        }
        this.loadable = loadable
        params = configuration.params
        XMediatorLogger.debug(Category.logCategory()) { "($uuid) loading ${configuration.name} instance ${configuration.id}" }
        val result = coroutineScope {
            val loading = async { LoadableCoroutine(this@LoadingRepository, loadable).run() }
            // Example with a 3000 ms timeout and an adapter that answers after 5000 ms. With soft
            // timeouts off, the load is cancelled and onInstanceFailed gets Timeout at about 3000
            // ms. With them on, onLoadFailed gets Timeout at about 3000 ms, and the fill still
            // reaches onLoadSuccess at about 5000 ms.
            withTimeoutOrNull(configuration.timeout.value) { loading.await() } ?: run {
                if (!XMediatorToggles.isInstanceSoftTimeoutEnabled) {
                    loading.cancel()
                    this@LoadingRepository.cancel()
                    callback.onInstanceFailed(wrapper.failure(AdapterLoadError.Timeout, startTime))
                    // Null makes the outer ?: return end loadInstance(), so nothing more is
                    // reported.
                    return@coroutineScope null
                }
                callback.onLoadFailed(wrapper.failure(AdapterLoadError.Timeout, startTime))
                // Waits with no further bound, until the adapter answers or the job is cancelled.
                loading.await()
            }
        } ?: return
        when (result) {
            is Either.Success -> {
                // The load time runs from startTime, so a late fill includes the time past its
                // timeout.
                val loadEvent = AdEventSource.AdEvent(
                    configuration,
                    (timeProvider.millis() - startTime).milliseconds,
                    result.value,
                    loadScore(configuration, result.value),
                    configuration.priority,
                )
                // The adapter travels with the result and, unlike on failure, is not destroyed
                // here.
                callback.onLoadSuccess(AdapterLoadResult.AdapterResult(wrapper, loadable, loadEvent, result.value))
            }
            is Either.Error -> {
                cancel()
                callback.onInstanceFailed(wrapper.failure(result.error, startTime))
            }
        }
    }

    /**
     * Runs the adapter's load on the main thread and waits for its first callback.
     */
    suspend fun load(loadable: Loadable): Either<AdapterLoadError, LoadInfo> = withContext(dispatchers.main()) {
        suspendCancellableCoroutine { continuation ->
            val answered = AtomicBoolean(false)
            val listener = object : LoadableListener {
                override fun onLoaded(info: LoadInfo) {
                    // The flag lets only the first answer resume the continuation; a second resume
                    // would throw IllegalStateException.
                    if (answered.compareAndSet(false, true)) continuation.resume(success(info))
                }

                override fun onFailedToLoad(loadError: AdapterLoadError) {
                    if (answered.compareAndSet(false, true)) continuation.resume(error(loadError))
                }
            }
            try {
                loadable.load(AdapterLoadRequest(application, reference, adType, bannerSize, params), listener)
            } catch (e: Exception) {
                // A synchronous throw goes through the same listener, so it is dropped if the
                // adapter has already answered.
                listener.onFailedToLoad(AdapterLoadError.Unexpected(e.toString()))
            }
        }
    }

    /**
     * Drops the adapter of a load that failed or was cancelled.
     */
    fun cancel() {
        // A second call, or a call before any adapter exists, does nothing.
        loadable?.destroy()
        loadable = null
    }

    private fun ConfigurationWrapper.failure(error: AdapterLoadError, startTime: Long): AdapterLoadResult.Failure {
        val loadTime = timeProvider.millis() - startTime
        return AdapterLoadResult.Failure(
            this,
            error,
            AdEventSource.Failed(configuration, loadTime.milliseconds, error.toInstanceError()),
            loadTime,
        )
    }
}

/**
 * NoFill and Timeout keep their own kinds; any other error, such as Unexpected, becomes Failed
 * with its message.
 */
internal fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    AdapterLoadError.NoFill -> InstanceError.NoFill
    AdapterLoadError.Timeout -> InstanceError.Timeout
    else -> InstanceError.Failed(message)
}
