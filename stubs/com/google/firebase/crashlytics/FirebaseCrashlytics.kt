// Stand-in for Firebase Crashlytics (no crash server here): records go to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal recorded", throwable)
    }

    fun setUserId(userId: String) {
        Log.i(TAG, "user id: $userId")
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
