package ads.appopen

/** Events of the app-open ad (AdManager). */
interface AdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad()
    fun onAdClosed()
}
