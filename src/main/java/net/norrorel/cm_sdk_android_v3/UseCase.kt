package net.norrorel.cm_sdk_android_v3

/** What a consent page load is for; WebViewManager handles the page's messages by it. */
enum class UseCase {
    CHECK_CONSENT,
    PERFORM_DRY_CHECK_CONSENT,
    OPEN_CONSENT_LAYER,
}
