/*
 * Exercises WebViewManager against a Robolectric WebView. setUp builds an activity, a manager over
 * a CMPUserPreferencesService and a NetworkMonitor on the application context, and the WebView it
 * creates. Every delegate callback is recorded as a string and every load completion as a Result.
 * A load starts with loadConsentURL for a UseCase. Page messages are posted through the
 * "AndroidSDK" JavaScript interface off the main thread, and script injection is simulated by
 * finishing the page and answering the last evaluateJavascript callback. Timed retries are driven
 * by advancing the main looper clock, and saved consent is read back from shared preferences.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import consent.serializers.JsMessageBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewManagerTest {
    /**
     * Each callback is recorded with a prefix, so a test can compare the whole ordered sequence.
     * consent keeps only the last map received.
     */
    private class RecordingDelegate : WebViewManagerDelegate {
        val calls = mutableListOf<String>()
        var consent: Map<String, Any>? = null

        override fun didReceiveError(error: String) {
            calls += "error: $error"
        }

        override fun didReceiveOpenMessage() {
            calls += "open"
        }

        override fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any>) {
            calls += "consent: $consent"
            this.consent = jsonObject
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val delegate = RecordingDelegate()
    private val results = mutableListOf<Result<Any>>()
    private lateinit var activity: Activity
    private lateinit var manager: WebViewManager
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager = WebViewManager(CMPUserPreferencesService(context), networkMonitor = NetworkMonitor(context))
        manager.delegate = delegate
        webView = manager.createWebView(WeakReference(activity))!!
    }

    /**
     * Every completion is appended to results, so the list size shows how many times the
     * completion fired.
     */
    private fun load(useCase: UseCase) = manager.loadConsentURL("https://cmp.test/consent", useCase) { results += it }

    private fun post(type: String, message: String) {
        // As the WebView does: through the interface the page calls, off the main thread.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidSDK") as JsMessageBridge
        // The thread is joined before idling, so postMessage has returned before any work it
        // queued for the main looper is run.
        Thread { bridge.postMessage(type, message) }.apply { start() }.join()
        idle()
    }

    /**
     * idleFor also advances the looper clock, so idle(1000) runs tasks delayed by up to 1000 ms.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun savedCmpString() =
        context.getSharedPreferences("cmp_user_preferences", Context.MODE_PRIVATE).getString("cmp_string", null)

    /**
     * onPageFinished triggers the injection script. Its callback is then answered with result: the
     * tests use "null" for a working injection and a quoted error text for a failed one.
     */
    private fun injectionResult(result: String) {
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://cmp.test/consent")
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(result)
        idle()
    }

    @Test
    fun createWebViewNeedsAnActivityAndReusesAnAttachedOne() {
        // A cleared reference gives null. A second call returns a new WebView while the first is
        // not attached, but once a WebView is the activity's content view, that same object comes
        // back.
        assertNull(manager.createWebView(WeakReference<Activity>(null)))
        assertTrue(manager.createWebView(WeakReference(activity)) !== webView)

        val attached = manager.createWebView(WeakReference(activity))!!
        activity.setContentView(attached)
        assertSame(attached, manager.createWebView(WeakReference(activity)))
        assertTrue(attached.settings.javaScriptEnabled)
    }

    @Test
    fun loadConsentUrlLoadsItForTheUseCase() {
        load(UseCase.CHECK_CONSENT)
        assertEquals("https://cmp.test/consent", shadowOf(webView).lastLoadedUrl)

        // Under CHECK_CONSENT, an open message completes the load with true and does not reach the
        // delegate.
        post("open", "true")
        assertEquals(listOf(Result.success<Any>(true)), results)
        assertEquals(emptyList<String>(), delegate.calls)
    }

    @Test
    fun finishedPageInjectsTheScriptAndRetriesAFailedInjection() {
        load(UseCase.OPEN_CONSENT_LAYER)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://cmp.test/consent")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.cmpToSDK_sendStatus"))

        // A failed injection schedules a reload 1000 ms later: there is none at 999 ms and exactly
        // one at 1000 ms.
        injectionResult("\"SyntaxError\"")
        idle(999)
        assertEquals(0, shadowOf(webView).reloadInvocations)
        idle(1)
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // A successful injection cancels a pending retry.
        injectionResult("\"SyntaxError\"")
        injectionResult("null")
        idle(5000)
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(emptyList<Result<Any>>(), results)
    }

    @Test
    fun failedRetriesReportTheFailureAndALaterLoadIsRetriedAgain() {
        load(UseCase.OPEN_CONSENT_LAYER)
        // The first three failures each reload after 1000 ms. The fourth failure ends the retries,
        // so reloads stay at 3, the completion fails once and the delegate gets the message with
        // "WebView error: " in front.
        repeat(4) { injectionResult("\"SyntaxError\""); idle(1000) }

        assertEquals(3, shadowOf(webView).reloadInvocations)
        assertEquals("Failed to inject JavaScript", results.single().exceptionOrNull()!!.message)
        assertEquals(listOf("error: WebView error: Failed to inject JavaScript"), delegate.calls)

        // A new load starts the retry count afresh, so its first failure reloads again (4 in all).
        // results stays at 1 because this load has not completed.
        load(UseCase.OPEN_CONSENT_LAYER)
        injectionResult("\"SyntaxError\"")
        idle(1000)
        assertEquals(4, shadowOf(webView).reloadInvocations)
        assertEquals(1, results.size)
    }

    @Test
    fun consentMessageSavesTheConsentAndTellsTheDelegate() {
        load(UseCase.OPEN_CONSENT_LAYER)
        // Under OPEN_CONSENT_LAYER, a consent message saves its cmpString, passes the parsed
        // object to the delegate and completes the load with false.
        post("consent", """{"cmpString":"CQabc","purposes":{"1":true,"2":null},"vendors":[7,null],"note":null}""")

        assertEquals("CQabc", savedCmpString())
        assertEquals(listOf("consent: CQabc"), delegate.calls)
        // JSON nulls reach the delegate as empty strings.
        assertEquals(mapOf("cmpString" to "CQabc", "purposes" to mapOf("1" to true, "2" to ""),
            "vendors" to listOf(7, ""), "note" to ""), delegate.consent)
        assertEquals(listOf(Result.success<Any>(false)), results)
        // The load has completed: a later open message does not complete it again.
        post("open", "true")
        assertEquals(1, results.size)
    }

    @Test
    fun consentMessageForTheChecksCompletesWithFalseAndSavesNothing() {
        // For both check use cases, a consent message completes each load with false without
        // saving anything or calling the delegate.
        for (useCase in listOf(UseCase.CHECK_CONSENT, UseCase.PERFORM_DRY_CHECK_CONSENT)) {
            load(useCase)
            post("consent", """{"cmpString":"CQabc"}""")
        }

        assertNull(savedCmpString())
        assertEquals(emptyList<String>(), delegate.calls)
        assertEquals(listOf(Result.success<Any>(false), Result.success<Any>(false)), results)
    }

    @Test
    fun consentMessageWithoutCmpStringReportsAnError() {
        load(UseCase.OPEN_CONSENT_LAYER)
        // An object without cmpString is reported to the delegate as an invalid format, and the
        // load stays pending.
        post("consent", """{"purposes":{}}""")

        assertNull(savedCmpString())
        assertEquals(listOf("error: Consent processing error: Invalid consent format"), delegate.calls)
        assertEquals(emptyList<Result<Any>>(), results)
    }

    @Test
    fun openMessageCompletesWithFalseAndOpensTheLayer() {
        load(UseCase.OPEN_CONSENT_LAYER)
        post("open", "true")

        assertEquals(listOf(Result.success<Any>(false)), results)
        assertEquals(listOf("open"), delegate.calls)
    }

    @Test
    fun webViewErrorFailsThePendingCompletionOnce() {
        load(UseCase.OPEN_CONSENT_LAYER)
        @Suppress("DEPRECATION")
        repeat(2) { shadowOf(webView).webViewClient.onReceivedError(webView, -2, "host lookup", "https://cmp.test/consent") }
        idle()

        assertEquals("WebView error: host lookup (Code: -2)", results.single().exceptionOrNull()!!.message)
        assertEquals(2, delegate.calls.count { it == "error: WebView error: WebView error: host lookup (Code: -2)" })
    }

    @Test
    fun cancelOperationsFailsTheCompletionAndDropsThePendingRetry() {
        load(UseCase.CHECK_CONSENT)
        injectionResult("\"SyntaxError\"")
        // Cancelling while a retry is pending fails the completion and removes the retry, so no
        // reload happens even 5000 ms later.
        manager.cancelOperations()

        assertEquals("Operation cancelled", results.single().exceptionOrNull()!!.message)
        idle(5000)
        assertEquals(0, shadowOf(webView).reloadInvocations)
        // The use case is cleared too: an open message now opens the layer.
        post("open", "true")
        assertEquals(listOf("open"), delegate.calls)
    }

    @Test
    fun performRetryReloadsTheWebView() {
        var started: Boolean? = null
        // performRetry reports true to its callback and reloads the WebView once.
        manager.performRetry { started = it }
        idle()

        assertEquals(true, started)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun cmpEventMessageIsSplitAtTheFirstSpace() {
        load(UseCase.OPEN_CONSENT_LAYER)
        // The event is split at its first space only: "consent" is the kind, and the rest stays
        // intact as JSON, so the space inside "CQ xyz" survives. "error uncaught" reaches the
        // delegate as a WebView error.
        post("net.norrorel.cmp.events", """consent {"cmpString": "CQ xyz"}""")
        assertEquals("CQ xyz", savedCmpString())

        post("net.norrorel.cmp.events", "error uncaught")
        assertEquals(listOf("consent: CQ xyz", "error: WebView error: uncaught"), delegate.calls)

        // A message with no space and a message of an unhandled type both leave the delegate calls
        // unchanged.
        post("net.norrorel.cmp.events", "unknown")
        post("settings", "{}")
        assertEquals(2, delegate.calls.size)
    }

    @Test
    fun networkChangesReachTheMonitorsDelegate() {
        val monitor = NetworkMonitor(context)
        val statuses = mutableListOf<Boolean>()
        monitor.delegate = object : NetworkMonitorDelegate {
            override fun networkStatusDidChange(isConnected: Boolean) {
                statuses += isConnected
            }
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = ShadowNetwork.newInstance(1)
        // The callbacks are found through the shadow ConnectivityManager and not on the monitor,
        // so this also checks that the monitor registers with the system service. onAvailable
        // gives true and onLost gives false, in that order.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(network); it.onLost(network) }

        assertEquals(listOf(true, false), statuses)
    }
}
