/*
 * Reads the default shared preferences and sends errors and analytics events. The preference
 * readers use their receiver, but every logging extension ignores its receiver and gets the
 * ErrorLogger or AnalyticsLogger singleton through AppContextHolder.context. logError records the
 * exception object itself, while logException sends only a text line.
 */
package app.common

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager

import app.viewmodel.AppContextHolder

import crashreport.ErrorLogger

import analytics.AnalyticsLogger

fun Context.asAppStoreHelper() = AppStoreHelper.create(this)

/**
 * The elvis turns a null from getString into the default, so callers always get a String.
 */
fun Context.getStringPreference(key: String, default: String): String =
    PreferenceManager.getDefaultSharedPreferences(this).getString(key, default) ?: default

fun Context.getBooleanPreference(key: String, default: Boolean): Boolean =
    PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, default)

/**
 * Logs use AppContextHolder.context, not the receiver, so that holder must be set before any call.
 */
fun Exception.logError(logTag: String, message: String?=null) {
    // Logcat gets the message and stack trace first; the crash reporter then records the exception
    // itself.
    Log.e(logTag, message, this)
    val errorLogger = ErrorLogger.getInstance(AppContextHolder.context)
    errorLogger.recordException(this)
}

fun Context.logEvent(eventName: String) {
    val analyticsLogger = AnalyticsLogger.getInstance(AppContextHolder.context)
    analyticsLogger.logEvent(eventName, null)
}

fun Context.logEventWithParams(eventName: String, params: Bundle) {
    val analyticsLogger = AnalyticsLogger.getInstance(AppContextHolder.context)
    analyticsLogger.logEvent(eventName, params)
}

fun Context.logEventWithParam(eventName: String, key: String, value: String) {
    val analyticsLogger = AnalyticsLogger.getInstance(AppContextHolder.context)
    // The parameter Bundle holds just this one key with its String value.
    val params: Bundle = bundleOf(key to value)
    analyticsLogger.logEvent(eventName, params)
}

/**
 * Records only "ClassName: message", without the stack trace. A null message prints as "null".
 */
fun Context.logException(e: Exception) {
    val errorLogger = ErrorLogger.getInstance(AppContextHolder.context)
    errorLogger.log(e::class.simpleName+": "+e.message)
}
