package net.norrorel.cm_sdk_android_v3

/** Told by WebViewManager what the consent page reports; the app using the SDK hands it in. */
interface WebViewManagerDelegate {
    fun didReceiveError(error: String)

    fun didReceiveOpenMessage()

    fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any>)
}
