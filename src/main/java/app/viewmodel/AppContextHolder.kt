package app.viewmodel

import android.content.Context

/**
 * The application context, set by MainApplication, for code that has no context of its own.
 */
object AppContextHolder {
    lateinit var context: Context
}
