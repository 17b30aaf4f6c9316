// Stand-in for SafeDK's start hook (not served by any registry here): SafeDK's ad monitoring is
// not part of this build, so the hook only notes the start.
package com.safedk.android.internal

import android.content.Context
import android.util.Log

object DexBridge {
    fun appClassOnCreateBefore(context: Context) {
        Log.d("SafeDK", "start of ${context.packageName}")
    }
}
