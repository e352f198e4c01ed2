/*
 * Writes debug and error lines to Android's Log under "IAM_"-prefixed tags; one error form also
 * logs an exception's stack trace.
 */
package com.selrivio.inappmarket.utils

import android.util.Log

object IAMLoggingHelper {

    private const val PREFIX = "IAM_"

    fun log(tag: String, message: String) {
        Log.d(PREFIX + tag, message)
    }

    fun logException(tag: String, e: Exception) {
        Log.e(PREFIX + tag, e.message, e)
    }

    fun logException(tag: String, message: String) {
        Log.e(PREFIX + tag, message)
    }
}
