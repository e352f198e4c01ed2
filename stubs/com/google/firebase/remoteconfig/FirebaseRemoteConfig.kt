// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (no config server here): defaults
// apply at once, and a fetch completes with nothing new, so values come from the defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var settings: FirebaseRemoteConfigSettings? = null

    /** Defaults kept as strings, as the service keeps them; replaced whole by setDefaultsAsync. */
    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults = defaults.mapValues { (_, value) ->
            if (value is ByteArray) String(value) else value.toString()
        }
        return Tasks.forResult(null)
    }

    /** No server answers, so nothing new is activated: the task succeeds with false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(defaults[key])

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
