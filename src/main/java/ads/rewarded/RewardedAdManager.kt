/*
 * Loads and shows a single AdMob rewarded ad, reports results to an optional listener and logs
 * each stage to Analytics. Building the object starts the first load at once. The load callback
 * either stores the ad and attaches its full-screen callback, retries non-network failures up to a
 * remote-config limit, or reports a network or no-fill message. The fields rewardedAd, isLoading
 * and retryCount are shared by loadAd, its callbacks and the public methods. Showing an ad clears
 * it, so another show needs a new load first.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context
import app.ads.AdErrorClassifier
import app.ads.AdNetwork
import app.ads.AdType
import analytics.Analytics
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * listener is a var so setListener can swap it; callbacks read it when they fire, so a swap also
 * redirects a load already in flight.
 */
class RewardedAdManager(context: Context, private var listener: RewardedAdListener?) :
    RewardedAdService {
    /**
     * Holds the ad between a successful load and the moment it appears; null means there is
     * nothing to show, and isLoaded reports exactly this.
     */
    private var rewardedAd: RewardedAd? = null
    private var isLoading: Boolean = false
    /**
     * Counts consecutive non-network load failures and is reset only by a successful load.
     */
    private var retryCount: Int = 0

    private var lastErrorCode = -1
    /**
     * Suffix appended to every analytics label in this class.
     */
    private var placement: String = ""

    /**
     * Uses the network message when AdErrorClassifier treats the error as a network error and the
     * no-fill message otherwise; the error is classified against the application instance, but the
     * text is read from the passed context.
     */
    private fun buildErrorMessage(
        context: Context,
        adError: AdError
    ): String {

        return if (AdErrorClassifier.isNetworkError(SelriVioApplication.instance, adError)) {
            context.getString(R.string.networkErrorMessage)
        } else {
            context.getString(R.string.noFillMessage)
        }
    }

    /**
     * Loading starts during construction, so the constructor's listener can receive
     * onRewardedAdLoaded or a failure without any call to load.
     */
    init {
        loadAd(context)
    }

    private fun loadAd(context: Context) {
        // Marks a request as in flight and drops any stored ad first, so isLoaded stays false
        // until this load succeeds and load() does not start a second request meanwhile.
        isLoading = true
        rewardedAd = null

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            context,
            SelriVioApplication.instance.resources.getString(R.string.rewardedAdUnitId),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    lastErrorCode = adError.code
                    isLoading = false


                    // Network failures end at once without a retry: the listener gets the network
                    // message and retryCount is left unchanged.
                    if (AdErrorClassifier.isNetworkError(context, adError)) {

                        Analytics.logEvent(
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad${placement}_${adError.code}"
                        )
                        listener?.onAdFailedToLoad(
                            SelriVioApplication.instance.getString(R.string.networkErrorMessage)
                        )
                        return
                    }

                    // The limit comes from remote config for rewarded AdMob ads. Example: with a
                    // limit of 2, the first two non-network failures retry (retryCount goes 0 to 1
                    // to 2) and the third reports no-fill.
                    val maxRetry = RemoteConfigHelper.getAdRetryMaxCount(AdType.REWARD, AdNetwork.ADMOB)
                    if (retryCount < maxRetry) {


                        Analytics.logEvent(
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill${placement}"
                        )
                        // The retry starts immediately with no delay, and the recursive loadAd
                        // sets isLoading back to true.
                        retryCount++
                        loadAd(context)
                    } else {

                        Analytics.logEvent(
                            "RewardedAdNoFill",
                            "RewardedAdNoFill",
                            "RewardedAdNoFill",
                            "RewardedAdNoFill$placement"
                        )
                        listener?.onAdFailedToLoad(
                            SelriVioApplication.instance.getString(R.string.noFillMessage)
                        )
                    }
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    isLoading = false
                    retryCount = 0
                    rewardedAd = ad
                    Analytics.logEvent(
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded$placement"
                    )
                    // The full-screen callback is attached before the listener hears of the load,
                    // so a show started from onRewardedAdLoaded already reports failure, display
                    // and dismissal.
                    rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // rewardedAd is kept after a failed show, so isLoaded stays true and
                            // the same ad can be shown again.
                            isLoading = false
                            Analytics.logEvent(
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow${placement}"
                            )
                            listener?.onAdFailedToShow(
                                buildErrorMessage(context, adError)
                            )
                        }

                        override fun onAdShowedFullScreenContent() {
                            isLoading = false
                            // The ad is cleared as soon as it appears, so isLoaded turns false and
                            // load() can start a new request before dismissal.
                            rewardedAd = null

                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Dismissal only forwards to the listener; it does not start a new
                            // load.
                            listener?.onAdDismissed()
                        }
                    }
                    listener?.onRewardedAdLoaded()

                }
            })
    }

    /**
     * Called from the reward lambda passed to RewardedAd.show; the listener is not given the
     * reward type or amount.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {

        Analytics.logEvent(
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward$placement"
        )
        listener?.onUserEarnedReward()

    }

    override fun isLoading(): Boolean = isLoading

    // loadAd clears a loaded ad, so a load runs only when there is neither an ad nor a load.
    override fun load(context: Context) {
        if (!isLoading && rewardedAd == null) loadAd(context)
    }

    /**
     * Does nothing when no ad is stored, so callers can check isLoaded first.
     */
    override fun show(activity: Activity) {
        if (rewardedAd != null) {
            rewardedAd!!.show(
                activity
            ) { rewardItem ->
                onRewardEarned(
                    rewardItem
                )
            }
        }
    }

    override fun setListener(listener: RewardedAdListener) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean = (rewardedAd != null)
}
