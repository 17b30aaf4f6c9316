/*
 * Keeps AppLovin ad views as process-wide state in one object. initialize clears the disabled flag
 * and calls back once the SDK is ready. The init methods add a new view to the given holder and
 * start loading it, and they do nothing while ads are disabled. One banner is kept at a time,
 * medium rectangles are keyed by name, and pause, resume and destroy act on whichever views are
 * stored.
 */
package com.cydaren.ads

import android.app.Activity
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cydaren.scrabblechecker.R

/**
 * Banner and medium rectangle ads through the AppLovin SDK.
 */
object AppLovinNetwork : AdNetwork {
    const val TAG = "AdNetwork-AppLovin"
    private var disabled = false
    private var bannerView: MaxAdView? = null
    /**
     * A new medium rectangle for a name destroys and replaces the view stored under that name.
     */
    private val adViews = mutableMapOf<String, MaxAdView>()

    // Initialising brings the ads back after disableAds.
    fun initialize(activity: Activity, onInitialized: (AdNetwork) -> Unit) {
        disabled = false
        AppLovinSdk.getInstance(activity).initializeSdk { onInitialized(this) }
    }

    fun initBannerAd(activity: Activity, holder: ViewGroup) {
        if (disabled) return
        // The previous banner is detached and destroyed before the new one is added.
        destroyAdView()
        val adView = MaxAdView(activity.getString(R.string.applovin_banner_unit), activity)
        adView.layoutParams = getAdLayoutParams(calculateBannerHeight())
        holder.addView(adView)
        adView.loadAd()
        bannerView = adView
    }

    fun initMediumRectangleAd(activity: Activity, name: String, layout: ViewGroup) {
        if (disabled) return
        adViews.remove(name)?.destroy()
        val adView = MaxAdView(activity.getString(R.string.applovin_mrec_unit), MaxAdFormat.MREC, activity)
        adView.layoutParams = getAdLayoutParams(250, 300)
        layout.addView(adView)
        adView.loadAd()
        adViews[name] = adView
    }

    fun pauseAd(name: String) {
        adViews[name]?.stopAutoRefresh()
    }

    fun resumeAd(name: String) {
        adViews[name]?.startAutoRefresh()
    }

    /**
     * The activity is not used; only the stored banner stops refreshing.
     */
    fun pauseAdView(activity: Activity) {
        bannerView?.stopAutoRefresh()
    }

    fun resumeAdView(activity: Activity) {
        bannerView?.startAutoRefresh()
    }

    fun destroyAdView() {
        bannerView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        bannerView = null
    }

    fun disableAds() {
        // Only the banner is removed; medium rectangles already stored stay until their name is
        // reused.
        disabled = true
        destroyAdView()
    }

    fun isDisabled() = disabled

    fun showMediationDebugger(activity: Activity) = AppLovinSdk.getInstance(activity).showMediationDebugger()

    fun showConsentFlow(activity: Activity) = AppLovinSdk.getInstance(activity).showCmpForExistingUser(activity)
}
