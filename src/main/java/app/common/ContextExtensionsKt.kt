package app.common

import android.content.Context
import androidx.preference.PreferenceManager

fun Context.asAppStoreHelper() = AppStoreHelper.create(this)

fun Context.getStringPreference(key: String, default: String): String =
    PreferenceManager.getDefaultSharedPreferences(this).getString(key, default) ?: default

fun Context.getBooleanPreference(key: String, default: Boolean): Boolean =
    PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, default)
