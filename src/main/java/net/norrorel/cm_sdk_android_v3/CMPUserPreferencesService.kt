package net.norrorel.cm_sdk_android_v3

import android.content.Context

/** Keeps the consent the page reported for the app, in its own shared preferences. */
class CMPUserPreferencesService(context: Context) {
    private val preferences =
        context.getSharedPreferences("cmp_user_preferences", Context.MODE_PRIVATE)

    fun saveConsentData(consentData: String, cmpString: String) {
        preferences.edit()
            .putString("consent_data", consentData)
            .putString("cmp_string", cmpString)
            .apply()
    }
}
