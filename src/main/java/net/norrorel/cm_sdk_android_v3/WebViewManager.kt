/*
 * Drives one WebView that loads a consent page, injects JavaScript bridge functions each time a
 * page finishes, and turns the messages posted back into completions and delegate callbacks.
 * createWebView must run first, since loadConsentURL only records the use case and completion
 * handler and then loads the URL into whatever WebView exists. Finished loads run
 * injectJavaScript, which defines window functions that post 'consent', 'open' and 'error'
 * messages through the AndroidSDK interface, the same types handleCmpMessage dispatches. The
 * shared completionHandler is nulled after its first invocation, so a handler gets one result per
 * load.
 */
package net.norrorel.cm_sdk_android_v3

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

import consent.serializers.JsMessageBridge

import java.lang.ref.WeakReference

@Keep
class WebViewManager(
    private val userPreferences: CMPUserPreferencesService,
    internal val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    private val networkMonitor: NetworkMonitor,
) {
    /**
     * Asked to retry when injection fails, and reset after an injection succeeds or an operation
     * is cancelled.
     */
    private var retryManager: RetryManager? = RetryManager(this)
    private var webView: WebView? = null
    private var currentUrl: String? = null
    /**
     * Set per load by loadConsentURL and nulled once invoked, so any later completion or failure
     * for the same load finds nothing to call.
     */
    private var completionHandler: ((Result<Any>) -> Unit)? = null
    /**
     * Chooses how open and consent messages map to results; when it is null, both handlers take
     * their else branches.
     */
    private var currentUseCase: UseCase? = null
    /**
     * Lenient parsing accepts input the strict parser rejects, such as unquoted keys; it is built
     * lazily on first use.
     */
    private val json: Json by lazy {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    /**
     * With no delegate, consent, open and error callbacks are dropped, while completions still
     * run.
     */
    var delegate: WebViewManagerDelegate? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(activityRef: WeakReference<Activity>): WebView? {
        Log.d("CMPWebViewManager", "Creating WebView")
        // A cleared weak reference means the Activity is gone, so nothing is built and callers get
        // null.
        val activity = activityRef.get()
        if (activity == null) {
            Log.e("CMPWebViewManager", "Activity reference is null, cannot create WebView")
            return null
        }
        // Reuse the existing WebView only while it is still attached to a window
        if (webView?.isAttachedToWindow != true) {
            webView = WebView(activity).apply {
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                }
                // Exposes this manager to page script as window.AndroidSDK, whose postMessage the
                // injected functions call.
                addJavascriptInterface(JsMessageBridge(this@WebViewManager), "AndroidSDK")
                webViewClient = createWebViewClient()
            }
        }
        return webView
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Runs on every finished load, including reloads from performRetry, so the bridge
             * functions are defined again for each page.
             */
            override fun onPageFinished(view: WebView, url: String) {
                injectJavaScript()
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String,
            ) {
                // Load errors take the same path as script errors reported with type 'error'.
                val error = Exception("WebView error: $description (Code: $errorCode)")
                handleFailure(error)
            }
        }
    }

    fun injectJavaScript() {
        Log.d("CMPWebViewManager", "Injecting JavaScript")
        // cmpToSDK_sendStatus copies the consent string into the object as cmpString before
        // posting it, which handleConsentMessage then requires.
        val jsCode = """
            (function() {
                window.cmpToSDK_sendStatus = function(consent, jsonObject) {
                    jsonObject.cmpString = consent;
                    AndroidSDK.postMessage('consent', JSON.stringify(jsonObject));
                };
                window.cmpToSDK_showConsentLayer = function() {
                    AndroidSDK.postMessage('open', 'true');
                };
                window.onerror = function(message, source, lineno, colno, error) {
                    AndroidSDK.postMessage('error', JSON.stringify({
                        message: message,
                        source: source,
                        lineno: lineno,
                        colno: colno,
                        error: error ? error.toString() : null
                    }));
                };
            })();
        """

        // The function expression returns undefined, which evaluateJavascript reports to the
        // callback as the string "null".
        webView?.evaluateJavascript(jsCode) { result ->
            Log.d("CMPWebViewManager", "JavaScript injection result: $result")
            // Any other result is treated as a failed injection and handed to the retry manager.
            if (result == "null") {
                Log.d("CMPWebViewManager", "JavaScript injected successfully.")
                retryManager?.reset()
            } else {
                Log.d("CMPWebViewManager", "Error injecting JavaScript: $result")
                // Only a false result from the retry manager ends the load with a failure.
                retryManager?.retry { success ->
                    if (!success) {
                        handleFailure(Exception("Failed to inject JavaScript"))
                    }
                }
            }
        }
    }

    fun handleConsentMessage(payload: String) {
        runCatching {
            Log.d("CMPWebViewManager", "Received consent message")
            // jsonObject throws if the payload is not a JSON object; runCatching turns that, or a
            // missing cmpString, into a delegate error and leaves the completion handler pending.
            val dict =
                json.parseToJsonElement(payload).jsonObject
            val cmpString =
                dict["cmpString"]?.jsonPrimitive?.contentOrNull
                    ?: throw IllegalArgumentException("Invalid consent format")

            when (currentUseCase) {
                UseCase.CHECK_CONSENT, UseCase.PERFORM_DRY_CHECK_CONSENT -> {
                    // For check use cases, a consent message completes with false and the consent
                    // is not saved.
                    executeCompletion(false)
                }
                else -> {
                    handleConsentReceived(cmpString, dict)
                }
            }
        }.onFailure { error ->
            Log.e("WebViewManager", "Consent message processing failed", error)
            delegate?.didReceiveError("Consent processing error: ${error.message}")
        }
    }

    fun handleOpenMessage() {
        runCatching {
            Log.d("CMPWebViewManager", "Received open message")
            // Example: under CHECK_CONSENT an open message completes with true, while under any
            // other use case it completes with false and then notifies the delegate.
            when (currentUseCase) {
                UseCase.CHECK_CONSENT, UseCase.PERFORM_DRY_CHECK_CONSENT -> {
                    executeCompletion(true)
                }
                else -> {
                    executeCompletion(false)
                    delegate?.didReceiveOpenMessage()
                }
            }
        }.onFailure { error ->
            Log.e("WebViewManager", "Consent message processing failed", error)
            delegate?.didReceiveError("Consent processing error: ${error.message}")
        }
    }

    /**
     * Unknown types are only logged and leave the completion pending.
     */
    fun handleCmpMessage(type: String, message: String) {
        when (type) {
            "consent" -> handleConsentMessage(message)
            "open" -> handleOpenMessage()
            "error" -> handleFailure(Exception(message))
            else -> Log.d("CMPWebViewManager", "Unhandled message: type=$type")
        }
    }

    private fun handleConsentReceived(
        cmpString: String,
        jsonObject: JsonObject,
    ) {
        try {
            // Re-encodes the whole object, cmpString included, as the stored consent data.
            val consentData =
                json.encodeToString(JsonObject.serializer(), jsonObject)
            userPreferences.saveConsentData(consentData, cmpString)

            delegate?.didReceiveConsentMessage(cmpString, jsonObject.toMap())

            // Reached only after saving and notifying succeed; an exception skips it and leaves
            // the handler pending.
            executeCompletion(false)
        } catch (error: Exception) {
            delegate?.didReceiveError("Error handling consent: ${error.message}")
        }
    }

    private fun JsonObject.toMap(): Map<String, Any> {
        return this.mapValues { it.value.toAny() }
    }

    /**
     * Example: 42 becomes Int 42 and true becomes Boolean, while 5000000000 fails the int and
     * boolean checks and becomes Double 5.0E9; a quoted "42" stays a String.
     */
    private fun JsonElement.toAny(): Any {
        return when (this) {
            is JsonObject -> this.toMap()
            is JsonArray -> this.map { it.toAny() }
            // Returns an empty string because the result type is a non-null Any. JsonNull is a
            // JsonPrimitive, so it is matched first.
            JsonNull -> ""
            is JsonPrimitive -> {
                when {
                    this.isString -> content
                    this.intOrNull != null -> this.int
                    this.booleanOrNull != null -> this.boolean
                    this.doubleOrNull != null -> this.double
                    else -> content
                }
            }
        }
    }

    private fun convertElement(element: JsonElement): Any? {
        return when (element) {
            is JsonPrimitive -> convertPrimitive(element)
            is JsonObject -> convertJsonObjectToMap(element)
            is JsonArray -> element.map { convertElement(it) }
            JsonNull -> null
        }
    }

    // Null values are stored as JsonNull so the map holds no nulls
    private fun convertJsonObjectToMap(jsonObject: JsonObject): Map<String, Any> {
        return buildMap {
            jsonObject.forEach { (key, value) ->
                put(
                    key,
                    when (value) {
                        is JsonPrimitive -> convertPrimitive(value)
                        is JsonObject -> convertJsonObjectToMap(value)
                        is JsonArray -> value.map { convertElement(it) }
                        JsonNull -> null
                    } ?: JsonNull,
                )
            }
        }
    }

    /**
     * A long branch keeps integers beyond Int range exact: 5000000000 becomes Long 5000000000, and
     * 2.5 becomes Double.
     */
    private fun convertPrimitive(primitive: JsonPrimitive): Any {
        return when {
            primitive.isString -> primitive.content
            primitive.intOrNull != null -> primitive.int
            primitive.longOrNull != null -> primitive.long
            primitive.doubleOrNull != null -> primitive.double
            primitive.booleanOrNull != null -> primitive.boolean
            else -> primitive.content
        }
    }

    /**
     * Calls the handler directly instead of posting it, and wraps that call so a throwing handler
     * still lets the state below be cleared.
     */
    fun cancelOperations() {
        try {
            webView?.stopLoading()
            completionHandler?.let { handler ->
                try {
                    handler.invoke(Result.failure(Exception("Operation cancelled")))
                } catch (error: Exception) {
                    Log.w("CMPWebViewManager", "Error invoking completion handler during cancellation: ${error.message}")
                }
            }
            completionHandler = null
            currentUseCase = null
            retryManager?.reset()
        } catch (error: Exception) {
            Log.e("CMPWebViewManager", "Error cancelling operations", error)
            // If stopLoading throws first, the handler is dropped without being invoked.
            completionHandler = null
            currentUseCase = null
        }
    }

    fun loadConsentURL(
        url: String,
        useCase: UseCase,
        completion: (Result<Any>) -> Unit,
    ) {
        try {
            Log.d("CMPWebViewManager", "Loading URL: $url")
            // State is recorded before loading so that messages from the new page see this use
            // case and handler.
            currentUrl = url
            currentUseCase = useCase
            completionHandler = completion

            // Without a WebView from createWebView, nothing loads and the completion is not
            // called.
            webView?.loadUrl(url)
        } catch (error: Exception) {
            Log.e("CMPWebViewManager", "Error loading consent URL", error)
            delegate?.didReceiveError("Failed to load URL: ${error.message}")
            completion(Result.failure(error))
        }
    }

    fun performRetry(completion: (Boolean) -> Unit) {
        try {
            // Captured before launching so the coroutine reloads the WebView present at call time.
            val webView = webView
            coroutineScope.launch(Dispatchers.Main) {
                try {
                    webView?.reload()
                    // true only means the reload was started; a finished page later triggers
                    // injection through onPageFinished.
                    completion(true)
                } catch (error: Exception) {
                    Log.e("CMPWebViewManager", "WebView reload failed", error)
                    completion(false)
                }
            }
        } catch (error: Exception) {
            Log.e("CMPWebViewManager", "Retry failed", error)
            completion(false)
        }
    }

    private fun handleFailure(error: Exception) {
        // Posted to the main dispatcher so the handler and delegate run there whatever thread
        // reports the failure; currentUseCase is kept.
        coroutineScope.launch(Dispatchers.Main) {
            completionHandler?.invoke(Result.failure(error))
            completionHandler = null
            delegate?.didReceiveError("WebView error: ${error.message}")
        }
    }

    fun isWebViewDestroyed(): Boolean {
        // True until createWebView first builds a WebView.
        return webView == null
    }

    fun executeCompletion(result: Any) {
        // Example: with a pending handler, executeCompletion(true) posts Result.success(true) and
        // then clears the handler and use case, so a second call in the same load invokes nothing.
        coroutineScope.launch(Dispatchers.Main) {
            completionHandler?.invoke(Result.success(result))
            completionHandler = null
            currentUseCase = null
        }
    }
}
