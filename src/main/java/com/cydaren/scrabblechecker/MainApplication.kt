/*
 * Application class that installs multidex when the base context is attached. In onCreate it runs
 * the DexBridge hook before the framework onCreate, stores itself in AppContextHolder.context and
 * switches Crashlytics collection on.
 */
package com.cydaren.scrabblechecker

import android.content.Context
import androidx.multidex.MultiDex

import androidx.multidex.MultiDexApplication
import app.viewmodel.AppContextHolder
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class MainApplication : MultiDexApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/cydaren/scrabblechecker/MainApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        AppContextHolder.context = this
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)
    }
}
