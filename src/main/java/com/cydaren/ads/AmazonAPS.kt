package com.cydaren.ads

import android.app.Activity
import android.util.Log
import app.common.logError
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

/**
 * Sends an Amazon APS bid request for a MaxAdView, then loads the MAX ad whatever the bid outcome.
 */
object AmazonAPS {
    private const val TAG = "AdNetwork-AmazonAPS"
    /**
     * Blank skips APS entirely. "A/B" gives first id "A" and second id "B".
     */
    var adSlotId : String = ""

    /**
     *
     * ### Loading specified ad slot id
     * adSlotId may hold two slot ids separated by "/" : first slot id + "/" + second slot id
     *
     * MREC 300x250 : the whole adSlotId
     * - When ad view height is 250
     *
     *
     * LEADER 728x90 : the second slot id
     * - When device is a tablet and the second slot id is not blank
     *
     *
     * BANNER 320x50 : (Default) the first slot id
     *
     * When adSlotId is blank the ad view is loaded without an APS request.
     *
     * @param [adView] MaxAdView object
     * @param [adHeight] Max ad view height
     */
    fun initAdView(
        activity: Activity,
        adView: MaxAdView,
        adHeight : Int // max ad view height
    ) {
        if (adSlotId.isNotBlank()) {
            val isTablet: Boolean = AppLovinSdkUtils.isTablet(activity.applicationContext)
            var amazonSlot = ""
            var amazonGAM = ""
            var adFormat: MaxAdFormat

            // Only parts[0] and parts[1] are read, so anything after a second "/" is ignored. "A/"
            // leaves the second id blank, so a tablet falls back to BANNER.
            if (adSlotId.contains("/")) {
                val parts = adSlotId.split("/")
                amazonGAM = parts[0]
                amazonSlot = parts[1]
            } else {
                amazonGAM = adSlotId
            }

            // MREC passes the whole adSlotId, "/" included, not one of the split parts.
            if (adHeight == 250) {
                adFormat = MaxAdFormat.MREC
                amazonSlot = adSlotId
            } else if (isTablet && amazonSlot.isNotBlank()) {
                adFormat = MaxAdFormat.LEADER
            } else {
                adFormat = MaxAdFormat.BANNER
                amazonSlot = amazonGAM
            }

            // Create a DTBAdSize object for our ad request and load the ad.
            val amazonSlotId = DTBAdSize(
                adFormat.getSize().width,
                adFormat.getSize().height,
                amazonSlot
            )
            Log.d(TAG,"Load banner : ${adFormat.label} - $amazonSlot")
            val dtbAdRequest = DTBAdRequest()
            dtbAdRequest.setSizes(amazonSlotId)
            // Each callback stores its result as a local extra parameter before calling
            // adView.loadAd(), so that load sees the bid or the error. Neither path skips the MAX
            // load.
            dtbAdRequest.loadAd(object : DTBAdCallback {

                override fun onFailure(adError: AdError) {
                    Log.d(TAG,"onFailure(${adError.message}) > call adView.loadAd()")
                    adView.setLocalExtraParameter("amazon_ad_error", adError);
                    // A failure here runs inside the APS callback, so it is logged rather than
                    // rethrown.
                    try {
                        adView.loadAd()
                    } catch (e: Exception) {
                        logError(e,TAG)
                    }
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    Log.d(TAG,"onSuccess > call adView.loadAd()")
                    adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    try {
                        adView.loadAd()
                    } catch (e: Exception) {
                        logError(e,TAG)
                    }
                }
            })

        }
        else {
            Log.d(TAG,"No APS Slot Id > call adView.loadAd()")
            // Unlike the callback paths, an exception here reaches the caller.
            adView.loadAd()
        }
    }

    /**
     * Registers the APS app id and configures APS to serve through MAX with custom MRAID handling.
     * Test ads and SDK logging stay off.
     */
    fun initialize(
        activity: Activity,
        appId : String,
    ) {
        Log.d("AmazonAPS","Initialize")

        AdRegistration.getInstance(appId, activity)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX)) // using AppLovin ad network
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0")); // using APS with AppLovin
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableTesting(false) // set true for enabling aps test ad
        AdRegistration.enableLogging(false) // set true for debugging purposes
    }

}
