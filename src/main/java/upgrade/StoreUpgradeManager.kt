package upgrade

import android.app.Activity
import app.common.UpgradeManager
import com.android.billingclient.api.BillingClient

/**
 * Upgrade state from the store's billing: the purchase saved on the device first, else the
 * store's record of the upgrade purchase, which is then saved.
 */
class StoreUpgradeManager(activity: Activity, resultCode: Int) : UpgradeManager(activity, resultCode) {
    private val billingClient = BillingClient(activity)

    override fun initiateUpgrade() {
        if (checkSavedPurchase()) return
        billingClient.queryPurchase(UPGRADE_PRODUCT) { purchase ->
            if (purchase != null) {
                savePurchaseToken(purchase.purchaseToken)
                onVersionChecked(STATE_PURCHASED)
            } else {
                onVersionChecked(STATE_NOT_PURCHASED)
            }
        }
    }

    override fun restoreUpgrade() {
        billingClient.endConnection()
    }

    companion object {
        const val UPGRADE_PRODUCT = "upgrade"
    }
}
