package interstitial

/** Told when a full-screen (interstitial) ad is closed, or when none could be shown. */
interface AdClosedListener {
    fun onAdClosed()
}
