/*
 * Lays out a title above two empty containers, starts XMediator for both placements and, once
 * network init results arrive, creates and loads one ad into each container. Every SDK callback
 * passes through print, which logs it and appends it to callbacks, the list an outside driver
 * polls and asserts on. clickBanner and tapNetworkTools walk the view tree through descendants,
 * and they find nothing to tap until loadAds has run or the settings screen is open.
 */
package com.xmediator.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.XMediator
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The example app: initializes XMediator and, once its networks are initialized, shows a Banner
 * (phone size) and a BannerAds placement (MREC) below it, and prints every callback it gets (also kept
 * in [callbacks]). It sets the toggle that lets a shake open the developer settings on a test device.
 */
class ExampleActivity : Activity() {
    /**
     * Copy-on-write, so another thread can iterate it while callbacks keep appending.
     */
    val callbacks: MutableList<String> = CopyOnWriteArrayList()

    private lateinit var bannerContainer: FrameLayout
    private lateinit var bannerAdsContainer: FrameLayout
    private var banner: Banner? = null
    private var bannerNetwork: String? = null
    private val bannerAds = BannerEventNotifier().let { BannerAds(it, BannerWrapperFactory(it)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bannerContainer = FrameLayout(this)
        bannerAdsContainer = FrameLayout(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "XMediator example" })
            addView(bannerContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(bannerAdsContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })

        // On a test device, a shake then opens the SDK's developer settings.
        XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))
        // loadAds is called from onMediation, which follows a successful init only, so a failed
        // init leaves both containers empty.
        XMediator.initialize(
            this,
            APP_KEY,
            InitSettings(placementIds = listOf(BANNER_PLACEMENT, BANNER_ADS_PLACEMENT)),
            onInit = { result -> print("XMediator onInit: $result") },
            onMediation = { result ->
                result.networks.forEach { print("XMediator onMediation: $it") }
                loadAds()
            },
        )
    }

    private fun loadAds() {
        // The listener is set before the view is added and before load is called, so every load
        // callback has a listener to print it.
        banner = Banner.create(this, BANNER_PLACEMENT, Banner.Size.Phone).also { banner ->
            banner.setListener(object : Banner.Listener {
                override fun onPrebiddingFinished(result: PrebiddingResults) = print("Banner onPrebiddingFinished: $result")
                override fun onLoaded(loadResult: LoadResult) {
                    // Kept because onClicked carries no argument; the click line names the network
                    // of the last load, or null if nothing has loaded.
                    bannerNetwork = loadResult.networkName
                    print("Banner onLoaded: network=${loadResult.networkName} ecpm=${loadResult.ecpm}")
                }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = print("Banner onFailedToLoad: $loadError")
                override fun onShowed() = print("Banner onShowed")
                override fun onFailedToShow(showError: ShowError) = print("Banner onFailedToShow: $showError")
                override fun onNetworkImpression(loadResult: LoadResult) = print("Banner onNetworkImpression: network=${loadResult.networkName}")
                override fun onImpression(impressionData: ImpressionData) = print("Banner onImpression: network=${impressionData.networkName} ecpm=${impressionData.ecpm}")
                override fun onClicked() = print("Banner onClicked: network=$bannerNetwork")
                override fun onDismissed() = print("Banner onDismissed")
            })
            bannerContainer.addView(banner.getView())
            banner.load()
        }

        bannerAds.addListener(object : BannerAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) = print("BannerAds onLoaded: $placementId network=${loadResult.networkName} ecpm=${loadResult.ecpm}")
            override fun onImpression(placementId: String, impressionData: ImpressionData) = print("BannerAds onImpression: $placementId network=${impressionData.networkName}")
            override fun onClicked(placementId: String) = print("BannerAds onClicked: $placementId")
        })
        // create runs before getView, which asks for the view by the same placement id.
        bannerAds.create(BANNER_ADS_PLACEMENT, Banner.Size.Mrec)
        bannerAdsContainer.addView(bannerAds.getView(BANNER_ADS_PLACEMENT))
    }

    /** Taps the ad shown in the Banner, as a user would. */
    fun clickBanner() {
        // Taps the first view in pre-order that has a click listener, which may be the banner view
        // itself; it does nothing before loadAds or when nothing is clickable.
        banner?.getView()?.let(::firstClickable)?.performClick()
    }

    /** Taps each network tool in the developer settings that a shake opened, as a user would. */
    fun tapNetworkTools() {
        // The last child of the content view is the one added most recently, and it is taken here
        // as the screen a shake opened.
        val screen = requireViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }
        // The matching list is built in full before any tap, so clicks that change the tree do not
        // disturb the loop, and the casts inside the loop hold because the filter already checked
        // them.
        descendants(screen)
            .filter { item -> item.hasOnClickListeners() && ((item as? ViewGroup)?.getChildAt(0) as? TextView)?.text?.startsWith("Open ") == true }
            .forEach { item ->
                print("Developer settings: tap \"${((item as ViewGroup).getChildAt(0) as TextView).text}\"")
                item.performClick()
            }
    }

    /**
     * Hides the standard print inside this class, sending each line to callbacks and to stdout
     * with an "[example]" prefix.
     */
    private fun print(line: String) {
        callbacks += line
        println("[example] $line")
    }

    private fun firstClickable(view: View): View? = descendants(view).firstOrNull { it.hasOnClickListeners() }

    /**
     * Pre-order: a group G holding A (which has child C) and then B gives [G, A, C, B]; a view
     * that is not a group gives just itself.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

    companion object {
        const val APP_KEY = "example-app-key"
        const val BANNER_PLACEMENT = "banner-home"
        const val BANNER_ADS_PLACEMENT = "banner-footer"
    }
}
