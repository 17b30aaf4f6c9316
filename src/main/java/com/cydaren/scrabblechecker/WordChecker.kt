/*
 * Extends the anagram screen to turn ads on or off by upgrade purchase state, to serve a
 * medium-rectangle ad to the definition screen, and to show a remotely configured message bar.
 * onCreate builds a StoreUpgradeManager whose listener calls removeAds for state 1 and restoreAds
 * otherwise. restoreAds initializes AppLovin; once that network is ready, readAdPosition picks a
 * banner slot from remote config and initializes it. The ad view is paused, resumed and destroyed
 * alongside the activity lifecycle, and every menu, orientation and intent step reads the shared
 * upgradeManager.
 */
package com.cydaren.scrabblechecker

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.anagram2.AnagramActivity

import com.cydaren.ads.AdNetwork
import com.cydaren.ads.AppLovinNetwork
import com.cydaren.anagram.DefinitionActivity

import upgrade.StoreUpgradeManager

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

import app.common.RemoteMessage
import app.common.UpgradeManager
import app.common.asAppStoreHelper
import app.common.dp as dpToPx

import java.util.Locale

class WordChecker : AnagramActivity(), DefinitionActivity.DefinitionListener {

    /**
     * Must be assigned before onOrientationChanged, onPrepareOptionsMenu, onDestroy or
     * prepareSwitchIntent read it; onCreate sets it right after super.onCreate.
     */
    private lateinit var upgradeManager: UpgradeManager
    private val appLovin = AppLovinNetwork
    /**
     * Banner slot: 1 and 2 pick adBanner1 and adBanner2, and any other value, including this
     * default of 3, picks adBanner3.
     */
    private var adPosition = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        upgradeManager = StoreUpgradeManager(this, 0)
        upgradeManager.setListener(object : UpgradeManager.UpgradeListener {
            override fun onStateChanged(value: Int) {
                // State 1 counts as purchased (ad-free); every other value turns ads back on.
                if (value == 1) removeAds() else restoreAds()
            }
        })
        // The listener is attached first, so a state reported during initiateUpgrade already
        // reaches it.
        upgradeManager.initiateUpgrade()

        onOrientationChanged(this.resources.configuration.orientation)
        this.showRemoteMessage()
    }

    override fun onOrientationChanged(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // In portrait the container is shown only when purchased; landscape always hides
                // it, and other orientations leave it as it is.
                if (upgradeManager.isPurchased()) binding.adContainer.setVisibility(View.VISIBLE) else binding.adContainer.setVisibility(View.GONE)
            }

            Configuration.ORIENTATION_LANDSCAPE -> binding.adContainer.setVisibility(View.GONE)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        // The upgrade item is shown and enabled only when nothing is purchased and the current
        // store index is not 1; the mediation item is always hidden.
        val enabled = (!upgradeManager.isPurchased() && asAppStoreHelper().getCurrentStoreIndex() != 1)
        menu.findItem(R.id.item_upgrade).setEnabled(enabled)
        menu.findItem(R.id.item_upgrade).setVisible(enabled)
        menu.findItem(R.id.item_mediation).setVisible(false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_upgrade -> upgradeManager.checkUpgradeOn(this)
            R.id.item_mediation -> appLovin.showMediationDebugger(this)
            R.id.item_consent -> appLovin.showConsentFlow(this)
            // Consumed with no action, so it falls through to return true.
            R.id.item_reset_purchase -> {}
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        appLovin.destroyAdView()
        // Runs after the ad view is destroyed and before the framework teardown.
        upgradeManager.restoreUpgrade()
        super.onDestroy()
    }

    private fun removeAds() {
        Log.d(appLovin.TAG, "removeAds")
        this.title = getString(R.string.app_name) + " (Ad-Free)"
        // Besides disabling ads, this clears the inherited loading flag and adds an ad-free suffix
        // to the title.
        this.loading = false
        this.appLovin.disableAds()
        this.binding.adContainer.setVisibility(View.VISIBLE)
    }

    private fun restoreAds() {
        this.binding.adContainer.setVisibility(View.GONE)
        // The banner is set up only from this callback, so no banner is initialized before the
        // network reports it is ready.
        this.appLovin.initialize(this) { network: AdNetwork ->
            this.readAdPosition(
                network
            )
        }
        // The only place the definition screen gets this listener, so its pause, resume and
        // showAdView callbacks reach this activity only after restoreAds has run.
        DefinitionActivity.setListener(this)
    }

    private fun showRemoteMessage() {
        // Hidden until the config arrives; showMessage makes it visible again.
        binding.messageBar.setVisibility(View.GONE)
        RemoteMessage.loadConfig("remote_message") { msg: RemoteMessage ->
            this.handleRemoteMessage(
                msg
            )
        }
    }

    private fun handleRemoteMessage(msg: RemoteMessage) {
        this.showMessage(msg)
    }


    private fun initBanner(fullScreen: Boolean) {
        // A fullScreen value of true skips every banner; readAdPosition always passes false.
        if (!fullScreen) {
            when (adPosition) {
                1 -> appLovin.initBannerAd(this, binding.adBanner1)
                2 -> appLovin.initBannerAd(this, binding.adBanner2)
                else -> appLovin.initBannerAd(this, binding.adBanner3)
            }
        }
    }

    override fun onActivityStart(word: String, scrabbleMode: Boolean) {
    }

    override fun onActivityPause(activity: Activity) {
        appLovin.pauseAd("Definition")
    }

    override fun onActivityResume(activity: Activity) {
        appLovin.resumeAd("Definition")
    }

    override fun showAdView(adLayout: LinearLayout) {
        Log.d("AdsHelper", "onDefinitionAdLoad")
        // After removeAds has disabled the network, the definition screen gets no ad and its
        // layout is collapsed.
        if (appLovin.isDisabled()) {
            adLayout.setVisibility(View.GONE)
            Log.d("AdsHelper", "Hide definition ad")
        } else {
            adLayout.setVisibility(View.VISIBLE)
            appLovin.initMediumRectangleAd(this, "Definition", adLayout)
            Log.d(appLovin.TAG, "Init definition ad")
        }
    }

    private fun readAdPosition(network: AdNetwork) {
        val config = Firebase.remoteConfig
        // Firebase returns 0 for a missing key, so an unset position falls to adBanner3; a value
        // of 2 picks adBanner2.
        this.adPosition = config.getLong("SC_AD_BANNER_POSITION").toInt()
        this.initBanner(false)
    }

    override fun onActivityStop(word: String, scrabbleMode: Boolean) {
    }

    override fun onPause() {
        appLovin.pauseAdView(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        appLovin.resumeAdView(this)
    }

    fun showMessage(msg: RemoteMessage) {
        var type = msg.type
        // Both spellings then share the warn styling below.
        if (type == "warning") type = "warn"
        val resId: Int
        // A blank icon with type info or warn gets the matching system icon, and "none" gives no
        // icon. Any other name is looked up among the platform's own drawables, where an unknown
        // name yields 0 and hides the icon.
        if (msg.icon.isBlank() && type == "info") resId = android.R.drawable.ic_dialog_info
        else if (msg.icon.isBlank() && type == "warn") resId = android.R.drawable.ic_dialog_alert
        else if (msg.icon != "none") {
            var id = 0
            try {
                id = resources.getIdentifier(msg.icon, "drawable", "android")
            } catch (e: Exception) {
                Log.w("RemoteMessage", e.message.toString())
            }
            resId = id
        } else resId = 0
        // Every type other than warn, after normalizing, is styled as info, with white text on the
        // info color.
        val colorId = if (type == "warn") R.color.colorMsgWarn else R.color.colorMsgInfo
        val textColor = if (type == "warn") Color.BLACK else Color.WHITE
        val btnId = if (type == "warn") R.drawable.border_warn else R.drawable.border_info
        // The icon is tinted with the text color so it matches the message.
        if (resId != 0) {
            binding.icon.setImageResource(resId)
            binding.icon.setColorFilter(textColor)
        } else binding.icon.setVisibility(View.GONE)
        binding.messageBar.setBackgroundColor(ContextCompat.getColor(this, colorId))
        if (msg.action != null) {
            binding.actionButton.text = msg.action!!.text
            binding.actionButton.setBackground(ContextCompat.getDrawable(this, btnId))
            binding.actionButton.setOnClickListener { v: View? ->
                this.onMessageClicked(
                    msg,
                    v
                )
            }
            binding.actionButton.setVisibility(View.VISIBLE)
        } else {
            binding.actionButton.setVisibility(View.GONE)
            // Without a button, the text gets 4dp of horizontal padding so it does not touch the
            // bar's edges.
            binding.messageText.setPadding(dpToPx(4), 0, dpToPx(4), 0)
        }
        binding.messageText.setTextColor(textColor)
        binding.messageText.setText(msg.text)
        binding.messageBar.setVisibility(View.VISIBLE)
    }

    private fun onMessageClicked(msg: RemoteMessage, view: View?) {
        // launchAction builds the intent and passes it through prepareSwitchIntent before using
        // it.
        RemoteMessage.launchAction(this, msg.action!!) { intent: Intent ->
            this.prepareSwitchIntent(
                msg,
                intent
            )
        }
    }

    private fun prepareSwitchIntent(msg: RemoteMessage, intent: Intent) {
        val action = msg.action!!
        // Only an action whose text is "switch" (any case, compared in the root locale) becomes a
        // text/plain ACTION_SEND aimed at the action's package. It carries this package name, the
        // current word list's language and the upgrade state; any other action's intent is left
        // untouched.
        if (action.text.lowercase(Locale.ROOT) == "switch") {
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra("app_switch_source", applicationContext.packageName)
            intent.putExtra("app_switch_lang", engine.currentWordList.language)
            intent.putExtra("app_switch_version", upgradeManager.getState())
            intent.setType("text/plain")
            intent.setPackage(msg.action!!.packageName)
        }
    }
}
