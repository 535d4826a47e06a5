/*
 * Builds the banner impression handler for one loaded ad from its uuid, repository and notifier.
 */
package com.weldedor.android.xmediator.core.internal

internal interface AdSessionFactory {
    fun create(uuid: String, waterfallLoaded: AdRepository, adNotifier: AdNotifier): BannerImpressionHandler
}
