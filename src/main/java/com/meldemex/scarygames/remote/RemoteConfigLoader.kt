/*
 * Reads Firebase Remote Config flags for the app; the only flag read is whether ads are on. The
 * constructor sets a minimum fetch interval. Callers then run either fetchAndActivateValues, or
 * fetchValues followed by activateValues, because getValue only sees activated values.
 * isAdsTurnedOn goes through getBoolean to getValue. When the SDK reports only the static source,
 * getValue switches to StaticFirebaseRemoteConfigValue.
 */
package com.meldemex.scarygames.remote

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfigLoader {

    companion object {
        const val TAG = "TAG_REMOTE_CONFIG"
        /**
         * Parameters the loader expects. getValue only logs an error for a parameter outside this
         * set and still reads it.
         */
        private val remoteConfigParameters = setOf<RemoteConfigParameter>(RemoteConfigParameters.ADS)
    }

    /**
     * Firebase Remote Config instance for the default app; every fetch, activate and read here
     * goes through it.
     */
    private val remoteConfig = Firebase.remoteConfig

    init {
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // 60 * 60 = 3600 seconds, so a fetch within an hour of the last successful one is
            // served from the cache.
            minimumFetchIntervalInSeconds = 60L * 60
            Log.d(TAG, "minimumFetchIntervalInSeconds = $minimumFetchIntervalInSeconds ")
        })
    }

    fun logAuthToken() {
        // Passing true forces a fresh token instead of a cached one. The result is only logged.
        FirebaseInstallations.getInstance().getToken(true)
            .addOnCompleteListener(
                OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val result = task.result
                        Log.d("Installations", "Installation auth token: " + result?.token)
                    } else {
                        Log.e("Installations", "Unable to get Installation auth token")
                    }
                })
    }

    /**
     * The task's Boolean is true when fetched values were newly activated. The callback runs on
     * completion, whether the task succeeded or failed.
     */
    fun fetchAndActivateValues(onCompleteListener: (Task<Boolean>) -> Unit) {
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            onCompleteListener.invoke(it)
        }
    }

    /**
     * Fetched values stay inactive until activateValues runs, so reads return the old values in
     * between.
     */
    fun fetchValues(onCompleteListener: (Task<Void>) -> Unit) {
        remoteConfig.fetch().addOnCompleteListener {
            onCompleteListener.invoke(it)
        }
    }

    fun activateValues(onCompleteListener: (Task<Boolean>) -> Unit) {
        remoteConfig.activate().addOnCompleteListener {
            onCompleteListener.invoke(it)
        }
    }

    fun isAdsTurnedOn(): Boolean {
        return getBoolean(RemoteConfigParameters.ADS)
    }

    private fun getBoolean(remoteConfigParameter: RemoteConfigParameter): Boolean {
        return getValue(remoteConfigParameter).asBoolean()
    }

    private fun getValue(parameter: RemoteConfigParameter): FirebaseRemoteConfigValue {
        if (!remoteConfigParameters.contains(parameter)) {
            Log.e(
                TAG,
                "The Firebase Remote Config Parameter [${parameter.key}] default value is not registered"
            )
        }
        var value = remoteConfig.getValue(parameter.key)
        // Neither a fetched nor a default value exists: use the static fallback
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            value = StaticFirebaseRemoteConfigValue(parameter)
        }
        Log.i(
            TAG,
            "Read Firebase Remote Config Parameter. Key [${parameter.key}] | Value [${value.asString()}] | Source [${value.source}]"
        )
        return value
    }
}
