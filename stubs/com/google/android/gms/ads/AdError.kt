// Stand-in for Google Mobile Ads' AdError: an ad error's code, message and domain.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"
}
