// Stand-in for the store's billing library, which needs the store app on a device. The store's
// record of purchases is a private preferences file of this stand-in: it holds none, so the app
// runs unpaid, until a test records a purchase with recordPurchase.
package com.android.billingclient.api

import android.content.Context

class Purchase(val productId: String, val purchaseToken: String)

class BillingClient(context: Context) {
    private val store = context.applicationContext.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    fun queryPurchase(productId: String, listener: (Purchase?) -> Unit) {
        listener(store.getString(productId, null)?.let { Purchase(productId, it) })
    }

    fun recordPurchase(productId: String, purchaseToken: String) {
        store.edit().putString(productId, purchaseToken).apply()
    }

    fun endConnection() {}

    companion object {
        const val STORE = "billing_stand_in"
    }
}
