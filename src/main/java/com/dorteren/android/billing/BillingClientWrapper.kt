/*
 * Results go only to the BillingListener given at construction. The order is startConnectionIAP,
 * then onPaymentReady, then callIAP for one product. The store's answer returns through
 * onPurchasesUpdated, because the client is built with this object as its listener. Failure
 * messages are either the store's debug message or fixed text.
 */
package com.dorteren.android.billing

import android.app.Activity
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Buys a store product through Play Billing for PaymentFragment: connects, starts the purchase of
 * one product and reports a completed purchase, after checking its signature against the app's
 * public key when one is configured, and consuming it so that it can be bought again.
 */
class BillingClientWrapper(
    private val activity: Activity,
    private val publicKey: String?,
    private val listener: BillingListener
) : PurchasesUpdatedListener {

    interface BillingListener {
        fun onPaymentReady()
        fun onPaymentFailed(message: String)
        fun onPaymentSuccess(purchase: Purchase)
    }

    /**
     * Pending purchases are enabled, so the store may deliver a purchase that is not yet paid;
     * onPurchasesUpdated skips those.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    /**
     * Setup is asynchronous, so no purchase may start before onPaymentReady. A dropped connection
     * is reported as a failure and is not retried here.
     */
    fun startConnectionIAP() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onPaymentReady()
                } else {
                    listener.onPaymentFailed(describe(billingResult))
                }
            }

            override fun onBillingServiceDisconnected() {
                listener.onPaymentFailed("Mất kết nối tới cửa hàng")
            }
        })
    }

    /**
     * True only while the connection opened by startConnectionIAP is live.
     */
    fun isReady(): Boolean = billingClient.isReady

    fun callIAP(productId: String) {
        // Asks for the details of exactly one in-app product, since the purchase flow needs those
        // details and not the bare id.
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(productId))
            .setType(BillingClient.SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, details ->
            val sku = details?.firstOrNull { it.sku == productId }
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || sku == null) {
                listener.onPaymentFailed("Không tìm thấy sản phẩm $productId")
                return@querySkuDetailsAsync
            }
            val flow = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build())
            // Only a failed launch is reported here. Once the flow opens, the outcome arrives in
            // onPurchasesUpdated.
            if (flow.responseCode != BillingClient.BillingResponseCode.OK) {
                listener.onPaymentFailed(describe(flow))
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // A cancel, an error and an empty purchase list all end as one failure carrying the
        // store's message.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            listener.onPaymentFailed(describe(billingResult))
            return
        }
        for (purchase in purchases) {
            // A pending purchase is reported once the store says it is paid.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            if (!isSigned(purchase)) {
                listener.onPaymentFailed("Chữ ký giao dịch không hợp lệ")
                continue
            }
            // Consuming lets the same product be bought again. Success is reported without waiting
            // for the consume to finish.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
            listener.onPaymentSuccess(purchase)
        }
    }

    private fun isSigned(purchase: Purchase): Boolean {
        if (publicKey.isNullOrEmpty()) return true
        return try {
            // The key is Base64 of an X.509 encoded RSA public key, checked against the purchase's
            // original JSON bytes. Any decode or key error gives false instead of throwing.
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(purchase.originalJson.toByteArray())
                verify(Base64.decode(purchase.signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * When the store gives no debug message, fixed text carrying the numeric response code in
     * parentheses is used.
     */
    private fun describe(result: BillingResult) =
        if (result.debugMessage.isNullOrEmpty()) "Lỗi thanh toán (${result.responseCode})" else result.debugMessage
}
