package app.shared

/** The kinds of consent whose sources are kept; toString of kind 0 writes them in this order. */
enum class ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
