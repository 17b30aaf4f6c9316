// Stand-in for the AppLovin ad SDK (not served by any registry here): it initialises at once and
// notes the screens it would show in the log; it has no ad server to talk to.
package com.applovin.sdk

import android.app.Activity
import android.content.Context
import android.util.Log

class AppLovinSdk private constructor() {
    fun initializeSdk(listener: () -> Unit) {
        Log.i(TAG, "initialized")
        listener()
    }

    fun showMediationDebugger() {
        Log.i(TAG, "mediation debugger shown")
    }

    fun showCmpForExistingUser(activity: Activity) {
        Log.i(TAG, "consent flow shown on ${activity.localClassName}")
    }

    companion object {
        private const val TAG = "AppLovinSdk"
        private val instance = AppLovinSdk()

        fun getInstance(context: Context) = instance
    }
}
