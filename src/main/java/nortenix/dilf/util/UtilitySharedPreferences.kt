/*
 * Gives callers one SharedPreferences file and adds index operators, so values are written as
 * prefs[key] = value and read as prefs[key, default]. Writing picks the typed put from the value's
 * runtime type. Reading picks the typed getter from the reified type parameter. Any other type
 * fails loudly with UnsupportedOperationException.
 */
package nortenix.dilf.util

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's one preference store: prefs() and defaultPrefs() return the same file.
 */
object UtilitySharedPreferences {
    /**
     * The name is the package name followed by "_preferences", so every caller that passes a
     * context of this app opens the same file.
     */
    fun defaultPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}

fun AppCompatActivity.prefs(): SharedPreferences = UtilitySharedPreferences.defaultPrefs(this)

@JvmName("prefsOf")
fun prefs(activity: AppCompatActivity): SharedPreferences = activity.prefs()

/**
 * Stores a String, Int, Boolean, Long or Float; null removes the key.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    // Each call uses a fresh editor holding one change. apply makes it visible to reads at once
    // and writes the file in the background.
    val editor = edit()
    when (value) {
        // Removing instead of storing means a later read falls back to its default, or to null
        // when no default is given.
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw UnsupportedOperationException("Cannot store " + value.javaClass.name)
    }
    editor.apply()
}

/**
 * Reads the key as T; a value stored under another type throws ClassCastException.
 */
inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T?): T? =
        when (T::class) {
            // The primitive getters cannot return null, so the numeric and Boolean branches first
            // check contains. For example, prefs["userId", null as Int?] gives null when the key
            // is absent, and its stored value such as 7 when present.
            String::class -> getString(key, defaultValue as String?) as T?
            Int::class -> (if (contains(key) || defaultValue != null) getInt(key, defaultValue as Int? ?: -1) else null) as T?
            Boolean::class -> (if (contains(key) || defaultValue != null) getBoolean(key, defaultValue as Boolean? ?: false) else null) as T?
            Long::class -> (if (contains(key) || defaultValue != null) getLong(key, defaultValue as Long? ?: -1) else null) as T?
            Float::class -> (if (contains(key) || defaultValue != null) getFloat(key, defaultValue as Float? ?: -1f) else null) as T?
            else -> throw UnsupportedOperationException("Cannot read " + T::class.java.name)
        }
