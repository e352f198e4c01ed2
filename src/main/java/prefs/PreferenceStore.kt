/*
 * Provides typed get and put calls on one private SharedPreferences file. Every write goes through
 * edit() and then apply(). apply() changes the in-memory values at once and writes them to disk in
 * the background, without reporting failure.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's own settings and counters, kept in one SharedPreferences file. */
object PreferenceStore {
    private const val FILE_NAME = "tiger_and_goats_prefs"

    /**
     * Using the application context avoids holding a passed Activity. The platform caches the
     * instance per file name, so calling this on every access is cheap.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Reading a key stored with a different type throws ClassCastException.
     */
    fun getInt(context: Context, key: String, default: Int = 0): Int =
        prefs(context).getInt(key, default)

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    /**
     * setInt and setLong are plain aliases of putInt and putLong.
     */
    fun setInt(context: Context, key: String, value: Int) = putInt(context, key, value)

    fun getLong(context: Context, key: String, default: Long = 0L): Long =
        prefs(context).getLong(key, default)

    fun putLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun setLong(context: Context, key: String, value: Long) = putLong(context, key, value)

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    /** A null value removes the key. */
    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean =
        prefs(context).getBoolean(key, default)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
