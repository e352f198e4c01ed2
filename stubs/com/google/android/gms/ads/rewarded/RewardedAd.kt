// Stand-in for Google Mobile Ads' RewardedAd (no ad server here): every load fills (without a
// connection it fails with the SDK's network error, as the SDK does), and showing
// the ad reports that it showed, then the reward, then its dismissal, each on the main looper.
// An ad shows once; showing it again reports a failure to show.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        if (shown) {
            post {
                fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
                    AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN)
                )
            }
            return
        }
        shown = true
        post { fullScreenContentCallback?.onAdShowedFullScreenContent() }
        post { onUserEarnedRewardListener.onUserEarnedReward(reward) }
        post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        private const val ERROR_CODE_AD_REUSED = 1
        private const val ERROR_CODE_NETWORK_ERROR = 2
        private const val DOMAIN = "com.google.android.gms.ads"

        /** The reward of one watched ad: one unit of the ad unit's reward. */
        private val reward = object : RewardItem {
            override val amount = 1
            override val type = ""
        }

        private fun post(action: Runnable) {
            Handler(Looper.getMainLooper()).post(action)
        }

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (network?.isConnected != true) {
                post { loadCallback.onAdFailedToLoad(LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network error.", DOMAIN)) }
                return
            }
            post { loadCallback.onAdLoaded(RewardedAd()) }
        }
    }
}
