/*
 * Gives the main screen its purchase state and two dialog builders whose buttons go to the store
 * helper made from the same activity. isPurchased is read once when the helper is built, so a
 * purchase saved later shows only in a new helper. Each dialog property builds a new builder on
 * every access, and the caller still has to show it.
 */
package app.common

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The purchase state and the upgrade and info dialogs of the main screen.
 */
class PurchaseHelper private constructor(private val activity: Activity) {
    private val store = activity.asAppStoreHelper()

    // The purchase saved on this device, as UpgradeManager keeps it.
    val isPurchased: Boolean = object : UpgradeManager(activity, 0) {
        // An anonymous UpgradeManager with empty upgrade methods, made only to call
        // hasSavedPurchase during construction.
        val saved = hasSavedPurchase()
        override fun initiateUpgrade() {}
        override fun restoreUpgrade() {}
    }.saved

    val upgradeDialog: MaterialAlertDialogBuilder
        get() = MaterialAlertDialogBuilder(activity)
            .withTitle(store.getStoreTitle())
            .withMessage(store.getStoreHelpText())
            .withPositiveButton(R.string.upgrade) { store.openStoreWithFallback() }
            .withNeutralButton(R.string.feedback) { store.sendFeedback() }
            .withNegativeButton(android.R.string.cancel, null)

    val infoDialog: MaterialAlertDialogBuilder
        get() = MaterialAlertDialogBuilder(activity)
            .withTitle(activity.getString(R.string.app_name))
            .withMessage(store.getStoreLabel())
            .withNeutralButton(R.string.feedback) { store.sendFeedback() }
            .withPositiveButton(android.R.string.ok, null)

    companion object {
        fun from(activity: Activity) = PurchaseHelper(activity)
    }
}
