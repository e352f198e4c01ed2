/*
 * Sends exceptions to Firebase Crashlytics and to Logcat at error level with an empty message,
 * while plain messages are dropped.
 */
package app.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ErrorLogger {
    // Messages are intentionally not logged.
    fun logMessage(tag: String?, message: String) {
    }

    fun logException(tag: String, exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        Log.e(tag, "", exception)
    }
}
