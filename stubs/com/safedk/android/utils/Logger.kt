// Stand-in for SafeDK's logger (not served by any registry here): messages go to the log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
