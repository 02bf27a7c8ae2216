/*
 * Holds a SharedPreferences instance together with an optional ordered set of key strings.
 */
package app.prefs

import android.content.SharedPreferences

class PrefsSettings(val prefs: SharedPreferences, val keys: LinkedHashSet<String>?) {}
