/*
 * Reads, writes and removes boolean and string values in one private SharedPreferences file named
 * by PREFS_NAME, so every method here works on the same store for a given Context. Each call looks
 * the file up again from the Context instead of keeping a reference. Writes go through an editor
 * finished with apply, which updates the in-memory values at once, saves to disk in the background
 * and reports no failure.
 */
package fr.norvilio.azurkit.device

import android.content.Context

/**
 * Static Class
 * Utils for sharedPreferences
 */
class AKSharedPreferences() {
    companion object {
        private const val PREFS_NAME = "PREFERENCES_AZUR_KIT"

        fun  sharedPreferencesBooleanGet(key: String, context: Context): Boolean {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            // A missing key gives false, so an unset flag and a stored false cannot be told apart.
            return settings.getBoolean(key, false)
        }

        fun  sharedPreferencesStringGet(key: String, context: Context): String?  {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            // Null here means the key is absent.
            return settings.getString(key, null)
        }

        fun  sharedPreferencesBooleanSet(key: String, value: Boolean, context: Context) {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        fun  sharedPreferencesStringSet(key: String, value: String, context: Context) {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun  clean(key: String, context: Context) {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.remove(key)
            editor.apply()
        }

        fun  cleanAll(context: Context) {
            val settings = context.getSharedPreferences(AKSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            // Removes every key in this preferences file, booleans and strings alike.
            editor.clear()
            editor.apply()
        }
    }
}
