/*
 * Keeps an upgrade state (purchased or not), one optional listener and a purchase token. The token
 * is persisted through EncryptedSharedPreferences, which wraps the default shared preferences and
 * uses a key assembled from four string parts. Subclasses implement initiateUpgrade and
 * restoreUpgrade. They report results through onVersionChecked, which stores the state and
 * notifies the listener, and they store tokens with savePurchaseToken. checkSavedPurchase lets a
 * subclass treat a stored non-blank token as a purchase.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

abstract class UpgradeManager(context: Context, private val resultCode: Int) {

    interface UpgradeListener {
        fun onStateChanged(state: Int)
    }

    private val TAG = "UpgradeManager"
    companion object {
        const val STATE_NOT_PURCHASED = 0
        const val STATE_PURCHASED = 1
    }

    // Parts of the key used to obscure the stored purchase data.
    private val keyMiddle = "\u0e2a\u0e07\u0e27\u0e19\u0e04\u0e21\u0e2a\u0e21\u0e19\u0e36\u0e01\u0e43\u0e04\u0e23\u0e2e\u0e36\u0e01\u0e2e\u0e31\u0e01"
    private val keyPrefix = "\u0e2d\u0e31\u0e19\u0e04\u0e27\u0e32\u0e21\u0e04\u0e34\u0e14\u0e27\u0e34\u0e17\u0e22\u0e32\u0e40\u0e2b\u0e21\u0e37\u0e2d\u0e19\u0e2d\u0e32\u0e27\u0e38\u0e18"
    private val keySuffix = "\u0e08\u0e36\u0e07\u0e04\u0e48\u0e2d\u0e22\u0e0a\u0e31\u0e01\u0e40\u0e0a\u0e37\u0e2d\u0e14\u0e1f\u0e31\u0e19\u0e43\u0e2b\u0e49\u0e1a\u0e23\u0e23\u0e25\u0e31\u0e22"
    private val keySegment = "\u0e1b\u0e23\u0e30\u0e40\u0e2a\u0e23\u0e34\u0e10\u0e2a\u0e38\u0e14\u0e0b\u0e48\u0e2d\u0e19\u0e43\u0e2a\u0e48\u0e40\u0e2a\u0e35\u0e22\u0e43\u0e19\u0e1d\u0e31\u0e01"

    /**
     * Kotlin initializes properties in declaration order, so the key parts above must stay
     * declared before this line; buildKey reads them while this storage is created.
     */
    private val purchaseStorage: EncryptedSharedPreferences =
        EncryptedSharedPreferences(
            context, PreferenceManager.getDefaultSharedPreferences(context),
            buildKey()
        )


    private var state: Int = STATE_NOT_PURCHASED
    private var listener: UpgradeListener? = null
    private var versionChecked = false
    private var checkIntervalMillis: Long = 0


    /**
     * By default this only opens the secondary store, and only when a non-blank secondary package
     * is configured; subclasses may override it.
     */
    open fun checkUpgradeOn(activity: Activity) {
        if (activity.asAppStoreHelper().hasSecondaryPackage()) {
            activity.asAppStoreHelper().openStoreWithFallback()
        }
    }
    abstract fun initiateUpgrade()
    abstract fun restoreUpgrade()
    private val appContext: Context = context.applicationContext


    /**
     * A null or blank token returns false and leaves the state unchanged. Otherwise the state
     * becomes purchased. Since versionChecked starts false, isReady is false at first, so the
     * listener is notified through onVersionChecked.
     */
    protected fun checkSavedPurchase() : Boolean{
        val purchaseToken = purchaseStorage.getString("purchaseToken", null)
        Log.w(TAG, "Check saved purchase")
        if (purchaseToken != null && !purchaseToken.isBlank()) {
            Firebase.crashlytics.log("Found local saved purchase")
            this.state = STATE_PURCHASED
            if (!isReady()) {
                onVersionChecked(STATE_PURCHASED)
            } else if (isPurchased()) {
                syncState()
            }
            return true
        }
        return false
    }



    /**
     * The listener receives the state just stored; with no listener set, only the field changes.
     */
    protected fun onVersionChecked(newState: Int) {
        Log.d("IabUpgradeManager", "doVersionChecked")
        state = newState
        listener?.onStateChanged(getState())
    }


    protected fun syncState() {
        this.state = getState()
    }


    fun getState(): Int {
        return this.state
    }


    protected fun isReady(): Boolean {
        return this.versionChecked
    }


    /**
     * Unlike checkSavedPurchase, a blank token still counts as saved here.
     */
    protected fun hasSavedPurchase(): Boolean {
        return purchaseStorage.getString("purchaseToken", null) != null
    }


    fun isPurchased(): Boolean {
        return getState() == STATE_PURCHASED
    }


    /**
     * commit writes synchronously, so a read right after this returns the new token.
     */
    protected fun savePurchaseToken(purchaseToken: String) {
        purchaseStorage.edit().putString("purchaseToken", purchaseToken).commit()
    }


    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setListener(listener: UpgradeListener) {
        this.listener = listener
    }


    /**
     * Unlike onVersionChecked, this does not notify the listener.
     */
    protected fun setState(state: Int) {
        this.state = state
    }


    protected fun setCheckInterval(intervalMillis: Long) {
        checkIntervalMillis = intervalMillis
    }

    /**
     * Joins the parts in the order prefix, segment, middle, suffix, which differs from their
     * declaration order; changing it gives the storage a different key string.
     */
    private fun buildKey(): String = "$keyPrefix$keySegment$keyMiddle$keySuffix"


}
