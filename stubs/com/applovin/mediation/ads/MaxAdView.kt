// Stand-in for the AppLovin ad SDK's ad view (not served by any registry here): a grey box where
// the ad would show; what the app asks of it goes to the log.
package com.applovin.mediation.ads

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat

class MaxAdView(private val adUnitId: String, private val adFormat: MaxAdFormat, context: Context) :
    FrameLayout(context) {

    constructor(adUnitId: String, context: Context) : this(adUnitId, MaxAdFormat.BANNER, context)

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd() = note("load")

    fun startAutoRefresh() = note("start auto refresh")

    fun stopAutoRefresh() = note("stop auto refresh")

    fun destroy() = note("destroy")

    private fun note(what: String) {
        Log.i("MaxAdView", "$adFormat $adUnitId: $what")
    }
}
