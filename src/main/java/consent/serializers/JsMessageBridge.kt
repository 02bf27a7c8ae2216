/*
 * Takes messages that JavaScript posts from a WebView and forwards each one to
 * WebViewManager.handleCmpMessage on the main dispatcher. Messages of the CMP events type are
 * split into an event type and a payload; all other types are passed through unchanged.
 */
package consent.serializers

import android.util.Log
import android.webkit.JavascriptInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.norrorel.cm_sdk_android_v3.WebViewManager

class JsMessageBridge(@JvmField val webViewManager: WebViewManager) {
    @JavascriptInterface
    fun postMessage(type: String, message: String) {
        Log.d("CMPWebViewManager", "Received message: type=$type, message=$message")
        // JavascriptInterface methods run on a WebView background thread, so handling moves to
        // Dispatchers.Main, and postMessage returns before the message is handled.
        webViewManager.coroutineScope.launch(Dispatchers.Main) {
            Log.d("CMPWebViewManager", "Handling message:: type=$type, message=$message")
            when (type) {
                "net.norrorel.cmp.events" -> {
                    Log.d("CMPWebViewManager", "Processing CMP Event: message=$message")
                    // With limit = 2 the string splits only at the first space. "evt a b" gives
                    // the event type "evt" and the message "a b". A message with no space becomes
                    // the event type, with an empty message.
                    val eventData = message.split(" ", limit=2)
                    Log.d("CMPWebViewManager", "Event Data: eventData=$eventData")
                    val eventType = eventData[0]
                    val eventMessage = if (eventData.size>1) {eventData[1]} else ""
                    Log.d("CMPWebViewManager", "Event Type: eventType=$eventType")
                    webViewManager.handleCmpMessage(eventType, eventMessage)
                }
                else -> {
                    Log.d("CMPWebViewManager", "Processing Accompanying Event: type=$message")

                    webViewManager.handleCmpMessage(type, message)
                }
            }
        }
    }
}
