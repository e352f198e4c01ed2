package ads.rewarded

/** What a RewardedAdService reports about its one ad: loaded, reward earned, closed, failures. */
interface RewardedAdListener {
    fun onRewardedAdLoaded()
    fun onUserEarnedReward()
    fun onAdFailedToLoad(error: String)
    fun onAdFailedToShow(error: String)
    fun onAdDismissed()
}
