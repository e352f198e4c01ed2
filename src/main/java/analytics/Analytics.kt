/*
 * Every method ends in a Log.d call or a PreferenceStore access, and nothing is sent elsewhere.
 * The event aliases all reach logEvent with value left as label, and the screen aliases reach
 * logScreen. Each flag pair reads or writes the same stored boolean, so either name of a pair sees
 * the other's writes.
 */
package analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import prefs.PreferenceStore

/**
 * The app's event log: events, screens and clicks are written to logcat under the tag
 * "Analytics". One-time events are guarded by flags kept in [PreferenceStore].
 */
object Analytics {
    private const val TAG = "Analytics"

    fun init() {
        Log.d(TAG, "init")
    }

    fun setUserEmail(email: String?) {
        Log.d(TAG, "user $email")
    }

    /**
     * value defaults to label: logEvent("Theme", "ThemeSaved", "Dark") logs "event Theme /
     * ThemeSaved / Dark / Dark".
     */
    fun logEvent(category: String, action: String, label: String, value: String = label) {
        Log.d(TAG, "event $category / $action / $label / $value")
    }

    fun logEventWithLabel(category: String, action: String, label: String) =
        logEvent(category, action, label)

    fun logShortEvent(category: String, action: String, label: String) =
        logEvent(category, action, label)

    fun logClick(category: String, action: String, label: String) =
        logEvent(category, action, label)

    fun logEventWithBundle(name: String, bundle: Bundle) {
        // Prints the bundle as a map from each key to its value.
        Log.d(TAG, "event $name ${bundle.keySet().associateWith { bundle.get(it) }}")
    }

    fun logScreen(screenName: String) {
        Log.d(TAG, "screen $screenName")
    }

    fun logScreenView(screenName: String) = logScreen(screenName)

    fun trackScreen(screenName: String) = logScreen(screenName)

    fun trackTheme(themeLabel: String) = logEvent("Theme", "ThemeSaved", themeLabel)

    fun hasFlag(context: Context, key: String): Boolean = PreferenceStore.getBoolean(context, key)

    fun setFlag(context: Context, key: String, value: Boolean) =
        PreferenceStore.setBoolean(context, key, value)

    fun getBooleanPref(context: Context, key: String): Boolean = hasFlag(context, key)

    fun setBooleanPref(context: Context, key: String, value: Boolean) = setFlag(context, key, value)
}
