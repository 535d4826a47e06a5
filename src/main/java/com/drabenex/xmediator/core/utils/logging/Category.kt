/*
 * Category has no equals override, so two categories are equal only if they are the same instance,
 * even when their names match; the companion holds the shared instances components log under.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Names the part of the SDK a log line comes from; the console shows it as "[NAME]".
 */
class Category(val name: String) {
    /**
     * String templates print the bare name, e.g. "BANNER".
     */
    override fun toString() = name

    companion object {
        val Banner = Category("BANNER")
        val BannerAds = Category("BANNER-ADS")
        val contextProvider = Category("CONTEXT-PROVIDER")
        val adCache = Category("AD-CACHE")
        val adCaching = Category("AD-CACHING")
        val instanceCaching = Category("INSTANCE-CACHING")
        val adPromiseCategory = Category("AD-PROMISE")
        val screenshotDetector = Category("SCREENSHOT-DETECTOR")
        val initialization = Category("INITIALIZATION")
        val waterfallRequest = Category("WATERFALL-REQUEST")
        val postbidPhase = Category("POSTBID-PHASE")
        val adBuffer = Category("AD-BUFFER")
        val appBidding = Category("APP-BIDDING")
        /**
         * Private, so it is reachable only through logCategory().
         */
        private val waterfallLoader = Category("WATERFALL-LOADER")

        /**
         * Returns the initialization instance itself, so network init lines log as INITIALIZATION.
         */
        fun networkInitCategory(): Category = initialization

        fun logCategory(): Category = waterfallLoader
    }
}
