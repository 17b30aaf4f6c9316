package com.cydaren.scrabblechecker

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.common.MsgAction
import app.common.PurchaseHelper
import app.common.RemoteMessage
import app.common.asAppStoreHelper
import com.android.billingclient.api.BillingClient
import com.applovin.mediation.ads.MaxAdView
import com.cydaren.ads.AppLovinNetwork
import com.cydaren.anagram.DefinitionActivity
import definitionservice.DefinitionServer
import java.io.File
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UpgradeAdsMessageTest {
    @Before
    fun setUp() = remoteConfig()

    /**
     * Counts the children of the container with this id; the tests read 1 as a banner placed in
     * that slot and 0 as none.
     */
    private fun WordChecker.ads(id: Int) = requireViewById<ViewGroup>(id).childCount

    /**
     * Messages logged under this tag, in the order they were logged, kept until ShadowLog.clear.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun purchase() = BillingClient(app).recordPurchase("upgrade", "token-1")

    @Test
    fun unpaidShowsTheBannerInTheConfiguredSlot() {
        // Position 2 picks the second of three slots, so the counts for adBanner1, adBanner2 and
        // adBanner3 must be 0, 1 and 0.
        remoteConfig("SC_AD_BANNER_POSITION" to 2)
        val activity = launch()
        assertFalse(AppLovinNetwork.isDisabled())
        assertEquals(listOf(0, 1, 0), listOf(R.id.adBanner1, R.id.adBanner2, R.id.adBanner3).map { activity.ads(it) })
        assertEquals("Word Checker", activity.title.toString())
        assertTrue(activity.menu().findItem(R.id.item_upgrade).isVisible)

        // With the key unset it reads empty, or 0 as a number, and the banner is expected in
        // adBanner3.
        remoteConfig()
        assertEquals(1, launch().ads(R.id.adBanner3))
    }

    @Test
    fun adViewsFollowTheScreens() {
        val controller = launchController()
        // The load of the banner unit must be the second message the ad views log after launch.
        assertEquals("BANNER banner-unit: load", logged("MaxAdView")[1])
        // Clearing here leaves only the lifecycle calls below, so the list can be compared
        // exactly.
        ShadowLog.clear()
        // Pause, resume and destroy must reach the ad view as stop auto refresh, start auto
        // refresh and destroy, in that order.
        controller.pause().resume().destroy()
        assertEquals(
            listOf("BANNER banner-unit: stop auto refresh", "BANNER banner-unit: start auto refresh", "BANNER banner-unit: destroy"),
            logged("MaxAdView")
        )

        // The definition screen opens as the app opens it, looking up on this machine only.
        val server = DefinitionServer(File("stubs/definitions.json")).start()
        remoteConfig("word_api_url" to "${server.url}/{word}/definitions")
        // lookUp launches the word checker, checks CAT, presses Definition and returns the intent
        // that would start the definition screen.
        val screen = Robolectric.buildActivity(DefinitionActivity::class.java, lookUp("CAT")).setup()
        val slot = screen.get().requireViewById<LinearLayout>(R.id.ad_medium_rect)
        // The medium rectangle slot must hold an ad view, and pausing that screen must stop its
        // MREC unit's auto refresh.
        assertTrue(slot.getChildAt(0) is MaxAdView)
        screen.pause()
        assertTrue(logged("MaxAdView").contains("MREC mrec-unit: stop auto refresh"))
        server.stop()
    }

    @Test
    fun purchaseMakesTheAppAdFree() {
        // The purchase is recorded before launch so that it is found while the activity starts.
        purchase()
        val activity = launch()
        assertTrue(activity.title.endsWith("(Ad-Free)"))
        assertTrue(AppLovinNetwork.isDisabled())
        assertEquals(0, activity.ads(R.id.adBanner3))
        assertFalse(activity.menu().findItem(R.id.item_upgrade).isVisible)
        assertTrue(PurchaseHelper.from(activity).isPurchased)

        // The store no longer answers: the saved purchase alone keeps the app ad-free.
        app.getSharedPreferences(BillingClient.STORE, 0).edit().clear().commit()
        assertTrue(launch().title.endsWith("(Ad-Free)"))
        // A start with the purchase saved shows the upgrade dialog.
        assertTrue(latestDialogMessage().startsWith("The ad-free edition is a separate app. Your upgrade is saved on this device. Open"))
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeHidesTheAdContainer() {
        purchase()
        // Even for a paid user, landscape hides the container; in portrait the next test sees it
        // visible.
        assertEquals(View.GONE, launch().requireViewById<View>(R.id.adContainer).visibility)
    }

    @Test
    fun rotationThatTheScreenTakesItselfHidesTheAdContainer() {
        purchase()
        val controller = launchController()
        val container = controller.get().requireViewById<View>(R.id.adContainer)
        assertEquals(View.VISIBLE, container.visibility)

        // Declaring that the activity handles orientation and screen size itself makes Robolectric
        // call onConfigurationChanged on the same instance instead of recreating it, so the
        // container fetched above is still the one on screen.
        val info = app.packageManager.getActivityInfo(ComponentName(app, WordChecker::class.java), 0)
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION or ActivityInfo.CONFIG_SCREEN_SIZE
        shadowOf(app.packageManager).addOrUpdateActivity(info)
        // A copy of the current configuration with only the orientation changed to landscape.
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun upgradeOpensThePaidEditionWithItsFallback() {
        val activity = launch()
        startedIntents()
        shadowOf(activity).clickMenuItem(R.id.item_upgrade)
        // With activity checks off, the market link starts even though nothing is installed to
        // answer it.
        assertEquals("market://details?id=com.cydaren.scrabblechecker.pro", startedIntents().single().dataString)

        // From here a start that no installed activity resolves throws ActivityNotFoundException,
        // so the market link fails and the upgrade falls back to the https store page, which the
        // installed browser answers.
        shadowOf(app).checkActivities(true)
        installActivity("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        shadowOf(activity).clickMenuItem(R.id.item_upgrade)
        assertEquals(
            "https://play.google.com/store/apps/details?id=com.cydaren.scrabblechecker.pro",
            startedIntents().single().dataString
        )
        // Called directly, the fallback builds the store page of this app's own package, without
        // the .pro suffix.
        assertEquals("https://play.google.com/store/apps/details?id=com.cydaren.scrabblechecker",
            app.asAppStoreHelper().buildFallbackUrl(0, " "))
    }

    @Test
    fun consentAndMediationReachTheSdk() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.item_consent)
        shadowOf(activity).clickMenuItem(R.id.item_mediation)
        // drop(1) skips the first AppLovinSdk message; the consent flow names the activity by its
        // local class name.
        assertEquals(listOf("consent flow shown on WordChecker", "mediation debugger shown"), logged("AppLovinSdk").drop(1))
    }

    @Test
    fun remoteMessageShowsItsBarAndAction() {
        installActivity("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // The unknown extra field does not stop the message from showing; with no type the bar
        // takes the info style with white text.
        remoteConfig("remote_message" to """{"text": "News", "action": {"text": "Read", "intent_action": "view",
            "intent_uri": "https://example.com/news"}, "extra": 1}""")
        val activity = launch()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.messageBar).visibility)
        assertEquals("News", activity.text(R.id.messageText))
        assertEquals(Color.WHITE, activity.requireViewById<TextView>(R.id.messageText).currentTextColor)
        val button = activity.requireViewById<Button>(R.id.actionButton)
        assertEquals("Read", button.text.toString())
        startedIntents()
        button.performClick()
        assertEquals("https://example.com/news", startedIntents().single().dataString)
    }

    @Test
    fun switchActionSendsTheWordsToTheOtherApp() {
        installActivity("com.example.other", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        // A package_name with an empty intent_uri makes the action send text to that package
        // instead of viewing a link.
        remoteConfig("remote_message" to """{"text": "Try it", "type": "warning", "action": {"text": "Switch",
            "package_name": "com.example.other", "intent_action": "view", "intent_uri": ""}}""")
        // ODS8 is the stored dictionary, and the language extra of the switch must read fr for it.
        val activity = launch("ODS8")
        val bar = activity.requireViewById<View>(R.id.messageBar)
        // The warning type colours the bar with colorMsgWarn and its text black.
        assertEquals(activity.getColor(R.color.colorMsgWarn), (bar.background as ColorDrawable).color)
        assertEquals(Color.BLACK, activity.requireViewById<TextView>(R.id.messageText).currentTextColor)
        startedIntents()
        activity.requireViewById<View>(R.id.actionButton).performClick()
        val intent = startedIntents().single()
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertEquals("com.example.other", intent.`package`)
        assertEquals("com.cydaren.scrabblechecker", intent.getStringExtra("app_switch_source"))
        assertEquals("fr", intent.getStringExtra("app_switch_lang"))
        // The default of -1 tells an absent extra apart from the expected version 0.
        assertEquals(0, intent.getIntExtra("app_switch_version", -1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun actionButtonShowsTheBorderOfItsType() {
        // Each message type paired with the border colour its action button must draw.
        for ((type, colour) in listOf("info" to 0xFF0D47A1.toInt(), "warning" to 0xFFFFA000.toInt())) {
            remoteConfig("remote_message" to """{"text": "News", "type": "$type", "action": {"text": "Go",
                "intent_action": "view", "intent_uri": "https://example.com"}}""")
            val button = launch().requireViewById<Button>(R.id.actionButton)
            // measure(0, 0) passes UNSPECIFIED specs, so the button takes its natural size, and
            // layout gives it those bounds so that draw has pixels to fill.
            button.measure(0, 0)
            button.layout(0, 0, button.measuredWidth, button.measuredHeight)
            val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
            button.draw(Canvas(bitmap))
            // The pixel at (2, 2) must carry the border colour; the type is the assertion message,
            // naming the case that failed.
            assertEquals(type, Integer.toHexString(colour), Integer.toHexString(bitmap.getPixel(2, 2)))
        }
    }

    @Test
    fun messagesWithoutActionOrText() {
        remoteConfig("remote_message" to """{"text": "Hello"}""")
        // Text with no action shows the bar without an action button.
        assertEquals(View.GONE, launch().requireViewById<View>(R.id.actionButton).visibility)
        // A blank string, an empty object and a type of none each hide the whole bar.
        for (blank in listOf(" ", "{}", """{"text": "Hi", "type": "none"}""")) {
            remoteConfig("remote_message" to blank)
            assertEquals(View.GONE, launch().requireViewById<View>(R.id.messageBar).visibility)
        }
    }

    @Test
    fun parseFillsMissingFieldsButNeedsTheActionIntent() {
        val message = RemoteMessage.parse("""{"text": "Hi"}""")
        // Missing fields take defaults: type info, an empty string and no action.
        assertEquals(RemoteMessage("Hi", "info", "", null), message)
        // An action without intent_action and intent_uri is not filled in with defaults, and
        // parsing fails with SerializationException.
        val failure = runCatching { RemoteMessage.parse("""{"text": "Hi", "action": {"text": "Go"}}""") }
        assertTrue(failure.exceptionOrNull() is SerializationException)
    }

    @Test
    fun launchActionFallsBackToTheStorePage() {
        val activity = launch()
        startedIntents()
        // No app answers this package, and the empty intentUri gives no link to open instead.
        val action = MsgAction(packageName = "com.example.missing", intentAction = "view", intentUri = "")
        RemoteMessage.launchAction(activity, action, null)
        // With no store installed either, nothing starts and no exception escapes launchAction.
        assertNull(shadowOf(app).nextStartedActivity)

        // Once an app answers market links, the fallback opens the store page of the missing
        // package.
        installActivity("store", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market") })
        RemoteMessage.launchAction(activity, action, null)
        assertEquals("market://details?id=com.example.missing", startedIntents().single().dataString)
    }
}
