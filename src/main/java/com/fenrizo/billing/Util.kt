package com.fenrizo.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.core.DeviceInfo
import app.core.PreferenceStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams

/**
 * The subscription: the billing client, the store prices shown by BillingActivity, and the premium
 * flag (DeviceInfo.initialized) turned on by an active or completed purchase.
 */
object Util {

    interface UpdateListener {
        fun onUpdate()
    }

    lateinit var billingClient: BillingClient
    private lateinit var context: Context

    /** Told when the prices below have been filled from the store. */
    var listener: UpdateListener? = null

    var yearlyPrice = ""
    var monthlyPrice = ""
    var yearlyPriceAmount = 0.0
    var monthlyPriceAmount = 0.0

    fun initBillingClient(context: Context) {
        // App calls this twice at start; the client is built once, later calls only connect.
        if (!::billingClient.isInitialized) {
            this.context = context.applicationContext
            billingClient = BillingClient.newBuilder(context)
                .setListener { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        purchases.forEach { onPurchased(it) }
                    }
                }
                .enablePendingPurchases()
                .build()
        }
        startConnection()
    }

    /** Connects, then reads the subscription prices and the purchases the user already owns. */
    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return

                val prices = SkuDetailsParams.newBuilder()
                    .setSkusList(arrayListOf("nofreetrial_1year", "nofreetrial_1month"))
                    .setType(BillingClient.SkuType.SUBS)
                    .build()
                billingClient.querySkuDetailsAsync(prices) { result, details ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                        for (detail in details) {
                            when (detail.sku) {
                                "nofreetrial_1year" -> {
                                    yearlyPrice = detail.price
                                    yearlyPriceAmount = detail.priceAmountMicros / 1_000_000.0
                                }
                                "nofreetrial_1month" -> {
                                    monthlyPrice = detail.price
                                    monthlyPriceAmount = detail.priceAmountMicros / 1_000_000.0
                                }
                            }
                        }
                        listener?.onUpdate()
                    }
                }

                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchases.forEach { onPurchased(it) }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // The next startConnection call connects again.
            }
        })
    }

    /** Looks up the first product of skuList and opens its purchase flow over activity. */
    fun skuDetail(activity: Activity, skuList: ArrayList<String>, isSubs: Boolean) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(if (isSubs) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && !details.isNullOrEmpty()) {
                val flow = BillingFlowParams.newBuilder().setSkuDetails(details[0]).build()
                billingClient.launchBillingFlow(activity, flow)
            }
        }
    }

    fun openBillingActivity(context: Context) {
        context.startActivity(Intent(context, BillingActivity::class.java))
    }

    /** A paid purchase is acknowledged if needed, turns premium on and stores its time (epoch ms). */
    private fun onPurchased(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { }
        }
        DeviceInfo.initialized = true
        // App initializes PreferenceStore on a background thread, which may not have run yet.
        if (PreferenceStore.getContext() == null) PreferenceStore.init(context)
        PreferenceStore.putLong("Billing_Time", purchase.purchaseTime)
    }
}
