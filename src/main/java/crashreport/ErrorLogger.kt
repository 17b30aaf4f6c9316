/*
 * Forwards exceptions and plain log messages to Firebase Crashlytics. One instance comes from the
 * SingletonHolder companion, which needs a non-null Context that the methods never use.
 */
package crashreport

import android.content.Context
import app.common.SingletonHolder
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

/**
 * Sends errors to the crash reporting service.
 */
class ErrorLogger private constructor(context: Context) {

    fun recordException(e: Throwable) = Firebase.crashlytics.recordException(e)

    fun log(message: String) = Firebase.crashlytics.log(message)

    companion object : SingletonHolder<ErrorLogger, Context>({ ErrorLogger(it!!) })
}
