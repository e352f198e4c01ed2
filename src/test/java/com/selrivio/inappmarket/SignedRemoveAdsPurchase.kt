package com.selrivio.inappmarket

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.FirebaseFirestore
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import java.security.KeyPairGenerator
import java.security.Signature

/**
 * Test support for the screens' tests: the remove-ads product as the market's server holds it,
 * down-synced as the market does once Play connects, then a remove-ads purchase signed with the
 * test's own key (set here; the caller drops it) handed to the billing listener as Play reports it.
 */
object SignedRemoveAdsPurchase {
    fun deliver(token: String, awaitUntil: (() -> Boolean) -> Unit) {
        FirebaseFirestore.getInstance().collection("iam_products").document("remove_ads").set(IAMProduct().apply {
            productId = "remove_ads"; productType = IAMProductType.REMOVE_ADS_PRODUCT; currency = IAMCurrency.REAL_MONEY
            status = IAMProductStatus.ACTIVE; isOneTimeProduct = true; lastModificationTime = 1000L
        })
        var synced = false
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() { synced = true }
            override fun onFailure() = Unit
        })
        awaitUntil { synced }
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        IAMSecurityUtils.base64PublicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val json = """{"orderId":"GPA.1","packageName":"com.selrivio.tigerandgoats","productId":"remove_ads",""" +
            """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$token","acknowledged":false}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private); update(json.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        SelriVioIAMSDK.getInstance()!!.iamGoogleService.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, signature)))
    }
}
