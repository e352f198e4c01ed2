package R0

/** Events of the app-open ad (Q0.AdManager). */
interface AdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad()
    fun onAdClosed()
}
