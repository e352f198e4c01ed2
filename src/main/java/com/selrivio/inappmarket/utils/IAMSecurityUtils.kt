package com.selrivio.inappmarket.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks Play's signature of a purchase: SHA1withRSA over the purchase's original JSON, with the
 * app's base64 X.509 RSA public key. That key is not in the project, so with no key every purchase
 * fails the check.
 */
object IAMSecurityUtils {

    private const val TAG = "IAMSecurityUtils"

    /**
     * The app's Play public key (base64 X.509). Only a test sets one, with its own key pair.
     */
    internal var base64PublicKey: String? = null

    fun verifyPurchase(signedData: String, signature: String): Boolean {
        val key = base64PublicKey
        if (key.isNullOrEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            IAMLoggingHelper.logException(TAG, "Purchase verification failed: missing data or key")
            return false
        }
        return try {
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(TAG, e)
            false
        }
    }
}
