/*
 * Starts initialization, stores whatever onInit delivers, pumps the main looper until that
 * callback has run, then fails the test unless the result is a success.
 */
package com.xmediator.testing

import android.app.Activity
import com.drabenex.xmediator.core.api.XMediator
import com.drabenex.xmediator.core.api.entities.InitResult
import org.junit.Assert.assertTrue

/** Initializes the SDK the way an app does and waits until its init succeeded. */
fun initializeAndWait(activity: Activity) {
    var result: InitResult? = null
    XMediator.initialize(activity, "app-key", onInit = { result = it })
    waitFor("init") { result != null }
    assertTrue("$result", result is InitResult.Success)
}
