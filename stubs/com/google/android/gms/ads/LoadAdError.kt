// Stand-in for Google Mobile Ads' LoadAdError: the error of a failed ad load.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
