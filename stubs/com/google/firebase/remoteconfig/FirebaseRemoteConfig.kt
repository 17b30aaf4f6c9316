// Stand-in for Firebase Remote Config (not served by any registry here): no console to fetch
// from, so every key reads empty (0 as a number) until setDefaultsAsync gives it a value.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

class FirebaseRemoteConfig internal constructor() {
    private var values: Map<String, Any> = emptyMap()

    // Fetch settings have nothing to act on without a console.
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        values = defaults.toMap()
    }

    fun fetchAndActivate(): Boolean = false

    fun getString(key: String): String = values[key]?.toString() ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    companion object {
        internal val instance = FirebaseRemoteConfig()
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L

        val minimumFetchIntervalInSeconds: Long
            get() = interval

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
            interval = seconds
            return this
        }

        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance
