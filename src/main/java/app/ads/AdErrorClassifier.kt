package app.ads

import android.content.Context
import app.util.ImageLoader
import com.google.android.gms.ads.AdError

object AdErrorClassifier {
    // Google Mobile Ads' AdRequest.ERROR_CODE_NETWORK_ERROR
    private const val ERROR_CODE_NETWORK_ERROR = 2

    /** A network error is the ad network's network code, or any failure while the device is offline. */
    fun isNetworkError(context: Context, adError: AdError): Boolean {
        return adError.code == ERROR_CODE_NETWORK_ERROR || !ImageLoader.isNetworkConnected(context)
    }
}
