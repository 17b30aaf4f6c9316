package app.common

import android.content.Context

fun Context.asAppStoreHelper() = AppStoreHelper.create(this)
