/*
 * Builds a full-screen developer settings view: a vertical layout with a 48dp toolbar on top and,
 * below it, a scroll view of titled sections and clickable rows. showIn lays the view over the
 * activity's content, and the toolbar's back arrow removes it again. Each row runs one action.
 * Some open an ad network's debug tool by reflection through openNetworkTool, which logs any
 * failure. One dumps reference tables through VMDebug. Others call the XMediatorAds interstitial
 * and rewarded APIs and report readiness in a log line and a toast.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Proxy

@SuppressLint("ViewConstructor")
internal class DeveloperSettingsScreen @JvmOverloads constructor(
    activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(activity, attrs, defStyleAttr, defStyleRes) {

    /**
     * The hidden dalvik.system.VMDebug.dumpReferenceTables is found by name and invoked statically
     * with a null receiver. Any Throwable, including the class or method being absent on the
     * running runtime, is caught and logged with its message, so the click handler never sees it.
     */
    private fun dumpJNITables() {
        try {
            val vmDebugClass = Class.forName("dalvik.system.VMDebug")
            val dumpMethod = vmDebugClass.getDeclaredMethod("dumpReferenceTables")
            // Marking the method accessible lets the reflective call go through even if the method
            // is not public.
            dumpMethod.isAccessible = true
            dumpMethod.invoke(null)
        } catch (e: Throwable) {
            XMediatorLogger.error(Category.debuggingSuite) { "Couldn't dump JNI tables: ${e.message}" }
        }
    }

    companion object {
        /**
         * Each call creates a new screen and adds it with match-parent params on top of the
         * activity's existing content. Calling it twice stacks two screens, and each one is closed
         * separately by its own back arrow.
         */
        fun showIn(activity: Activity) {
            val window = DeveloperSettingsScreen(activity)
            activity.addContentView(
                window,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    /**
     * The order of these calls sets the child order of this vertical layout. The toolbar is added
     * before the scroll view, so it stays at the top while the list scrolls beneath it.
     */
    init {
        setupScreenView(context)
        setupToolbar(context)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) {
        setOrientation(VERTICAL)
        // Being clickable, the overlay consumes touches, so they do not fall through to the
        // activity views underneath.
        setClickable(true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    private fun setupScrollView(activity: Activity) {
        val scrollView = ScrollView(context)
        orientation = VERTICAL
        addView(
            scrollView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )

        // The rows are added in the order written, under three headings. Lambdas that need an
        // Activity capture the constructor's activity rather than the context.
        LinearLayout(context).apply {
            orientation = VERTICAL
            addTitle(this, "Network's SDK Tools")
            addItem(this, "Open Google's AdInspector", "Launches Google's AdInspector") { openGoogleAdInspector(context) }
            addItem(this, "Open Max's Mediation Debugger", "Launches Mediation Debugger") { openMaxMediationDebugger(context) }
            addItem(this, "Open Max's Creative Debugger", "Launches Creative Debugger") { openCreativeDebugger(context) }
            addItem(this, "Open Fairbid Test suite", "Launches Test suite") { openFairbidTestSuite(activity) }
            addItem(this, "Open Yandex Debug Panel", "Launches Debug Panel") { openYandexDebugPanel(activity) }
            addTitle(this, "X3M Tools")
            addItem(this, "Dump JNI", "Logs the content of the JNI table to the console") { dumpJNITables() }
            addTitle(this, "X3M Simplified API")
            // The Boolean from isReady goes to both a debug log and a short toast. The also block
            // returns it, but nothing uses it.
            addItem(this, "Is ready any Interstitial?", "Calls XMediatorAds.Interstitial.isReady() SDK API") {
                XMediatorAds.Interstitial.isReady().also {
                    XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $it" }
                    Toast.makeText(context, "Interstitial is ready: $it", Toast.LENGTH_SHORT).show()
                }
            }
            addItem(this, "Show any Interstitial", "Calls XMediatorAds.Interstitial.show() SDK API") { XMediatorAds.Interstitial.show(activity) }
            addItem(this, "Is ready any Rewarded?", "Calls XMediatorAds.Rewarded.isReady() SDK API") {
                XMediatorAds.Rewarded.isReady().also {
                    XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $it" }
                    Toast.makeText(context, "Rewarded is ready: $it", Toast.LENGTH_SHORT).show()
                }
            }
            addItem(this, "Show any Rewarded", "Calls XMediatorAds.Rewarded.show() SDK API") { XMediatorAds.Rewarded.show(activity) }
        }.also {
            scrollView.addView(
                it,
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private fun setupToolbar(context: Context) {
        // This height comes from the system display metrics, while dp() uses the view's resources.
        // At density 2.0, 48dp gives 96 px.
        val toolbarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48.0f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val toolbar = X3MToolbar(context)
        toolbar.setTitle("Developer Settings 🐛")
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
        toolbar.showNavigationAsArrow()
        // Going back removes this screen from whatever ViewGroup holds it. If the screen is
        // already detached, parent is null and nothing happens.
        toolbar.setNavigationAction {
            (parent as? ViewGroup)?.removeView(this@DeveloperSettingsScreen)
        }

        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight))
    }

    /**
     * A heading is red, bold and 14sp. Its padding of 16/24/16/8 dp leaves more space above a
     * section title than below it.
     */
    private fun addTitle(parent: LinearLayout, title: String) {
        TextView(parent.context).apply {
            text = title
            setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(dp(16), dp(24), dp(16), dp(8))
        }.also { parent.addView(it) }
    }

    /**
     * Each row is a full-width, wrap-height vertical layout with a black 16sp title over a gray
     * 14sp subtitle. A tap anywhere on the row calls onClick.
     */
    private fun addItem(parent: LinearLayout, title: String, subtitle: String, onClick: () -> Unit) {
        LinearLayout(parent.context).apply {
            orientation = VERTICAL
            isClickable = true
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setOnClickListener { onClick() }
            addView(TextView(context).apply {
                text = title
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            })
            addView(TextView(context).apply {
                text = subtitle
                setTextColor(Color.GRAY)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            })
        }.also { parent.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }

    /**
     * The network SDKs are not linked: each tool is reached by class name through reflection, and a
     * missing SDK is logged, as in dumpJNITables.
     */
    private fun openNetworkTool(tool: String, open: () -> Unit) {
        // Catching Throwable covers a missing SDK class, a missing method and an exception thrown
        // inside the tool itself. The error is logged with the tool's name and is not rethrown.
        try {
            open()
        } catch (e: Throwable) {
            XMediatorLogger.error(Category.debuggingSuite) { "Couldn't open $tool: ${e.message}" }
        }
    }

    private fun openGoogleAdInspector(context: Context) = openNetworkTool("Google's AdInspector") {
        val listenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
        // The SDK's listener interface is implemented at runtime by a Proxy, because the interface
        // cannot be referenced at compile time. The handler logs the first argument when
        // onAdInspectorClosed fires and returns null.
        val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { _, method, args ->
            if (method.name == "onAdInspectorClosed") {
                XMediatorLogger.debug(Category.debuggingSuite) { "AdInspector closed, error: ${args?.firstOrNull()}" }
            }
            null
        }
        // openAdInspector is looked up with the Context and listener types and invoked statically.
        Class.forName("com.google.android.gms.ads.MobileAds")
            .getMethod("openAdInspector", Context::class.java, listenerClass)
            .invoke(null, context, listener)
    }

    private fun openMaxMediationDebugger(context: Context) = openNetworkTool("Max's Mediation Debugger") {
        appLovinSdk(context).let { it.javaClass.getMethod("showMediationDebugger").invoke(it) }
    }

    private fun openCreativeDebugger(context: Context) = openNetworkTool("Max's Creative Debugger") {
        appLovinSdk(context).let { it.javaClass.getMethod("showCreativeDebugger").invoke(it) }
    }

    /**
     * The AppLovin instance is fetched through the static getInstance(Context). If it returns
     * null, the !! throws, and openNetworkTool catches that because both callers run inside it.
     */
    private fun appLovinSdk(context: Context): Any =
        Class.forName("com.applovin.sdk.AppLovinSdk")
            .getMethod("getInstance", Context::class.java)
            .invoke(null, context)!!

    /**
     * showTestSuite is a static method taking an Activity, so it gets the activity rather than the
     * view's context.
     */
    private fun openFairbidTestSuite(activity: Activity) = openNetworkTool("Fairbid's Test suite") {
        Class.forName("com.fyber.FairBid")
            .getMethod("showTestSuite", Activity::class.java)
            .invoke(null, activity)
    }

    /**
     * The method is looked up with a Context parameter, and the activity is passed in that role.
     */
    private fun openYandexDebugPanel(activity: Activity) = openNetworkTool("Yandex's Debug Panel") {
        Class.forName("com.yandex.mobile.ads.common.MobileAds")
            .getMethod("showDebugPanel", Context::class.java)
            .invoke(null, activity)
    }

    /**
     * The value is multiplied by this view's density and then truncated. For example, 16 at
     * density 2.75 gives 44 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

}
