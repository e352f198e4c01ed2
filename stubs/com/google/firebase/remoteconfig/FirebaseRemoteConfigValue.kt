// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one value read as a string,
// converted on request; a key with no value answers the static 0 / 0.0 / false / "".
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String?) {

    fun asString(): String = value ?: ""

    fun asLong(): Long {
        val text = value ?: return 0L
        return text.trim().toLongOrNull() ?: throw IllegalArgumentException("[Value: $text] cannot be converted to a long.")
    }

    fun asDouble(): Double {
        val text = value ?: return 0.0
        return text.trim().toDoubleOrNull() ?: throw IllegalArgumentException("[Value: $text] cannot be converted to a double.")
    }

    fun asBoolean(): Boolean {
        val text = value ?: return false
        return when (text.trim().lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            "0", "false", "f", "no", "n", "off", "" -> false
            else -> throw IllegalArgumentException("[Value: $text] cannot be interpreted as a boolean.")
        }
    }
}
