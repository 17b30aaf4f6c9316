/*
 * Sends named events, with an optional Bundle of parameters, to Firebase Analytics; one instance
 * comes from the SingletonHolder companion, which needs a non-null Context.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.common.SingletonHolder
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * Sends events to the analytics service.
 */
class AnalyticsLogger private constructor(context: Context) {

    fun logEvent(name: String, params: Bundle?) = Firebase.analytics.logEvent(name, params)

    companion object : SingletonHolder<AnalyticsLogger, Context>({ AnalyticsLogger(it!!) })
}
