package ads

import ads.rewarded.RewardedAdListener
import ads.rewarded.RewardedAdService
import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity
import interstitial.AdClosedListener
import nativead.NativeAdAssets
import ui.networkpopup.DismissListener
import ui.networkpopup.NetworkPopupController

/**
 * The ad facade of one screen (its adManager): banner, interstitial, rewarded, native ad, the
 * no-network popup and the consent popup. The banner, interstitial and native ads come from a
 * stand-in ad network (no network here): they load at once and fill; a shown interstitial covers
 * the screen's app-open loader view for SHOW_MILLIS, then closes. None shows once ads are removed.
 */
class AdController(private val owner: AdBaseActivity) {
    val rewardedAd: RewardedAdService by lazy { RewardedAdService.create(owner, null) }
    val popupManager = ConsentPopupManager()

    private val networkPopup = NetworkPopupController()
    private val handler = Handler(Looper.getMainLooper())
    private var bannerContainer: ViewGroup? = null
    private var closeListener: AdClosedListener? = null

    init {
        loadInterstitial()
    }

    // Banner

    fun showBanner(activity: Activity, container: ViewGroup) {
        bindBannerContainer(activity, container)
        showBanner(activity)
        loadBanner()
    }

    fun bindBannerContainer(activity: Activity, container: ViewGroup) {
        bannerContainer = container
    }

    fun showBanner(activity: Activity) {
        bannerContainer?.visibility = if (AdGate.isAdFree()) View.GONE else View.VISIBLE
    }

    /** Fills the bound container with a banner (the stand-in network's creative). */
    fun loadBanner() {
        val container = bannerContainer ?: return
        container.removeAllViews()
        if (AdGate.isAdFree()) {
            container.visibility = View.GONE
            return
        }
        val height = (BANNER_HEIGHT_DP * owner.resources.displayMetrics.density).toInt()
        container.addView(TextView(owner).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(BANNER_COLOR)
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    }

    // Interstitial

    fun isAdReady(): Boolean = interstitialLoaded && !AdGate.isAdFree()

    /** The listener told when the next interstitial closes (or could not show). */
    fun setInterstitialCloseListener(listener: AdClosedListener) {
        closeListener = listener
    }

    fun showInterstitialAd(activity: Activity) {
        val listener = closeListener
        closeListener = null
        if (!isAdReady() || owner.isAdShowing() || !owner.coverWithAd()) {
            listener?.onAdClosed()
            return
        }
        interstitialLoaded = false
        handler.postDelayed({
            owner.onAdClosed()
            loadInterstitial()
            listener?.onAdClosed()
        }, SHOW_MILLIS)
    }

    /** Shows an interstitial at a game's start; false when none is shown and the caller goes on. */
    fun showInterstitialAd(activity: Activity, playCount: Int, listener: AdClosedListener): Boolean {
        if (!RemoteConfigHelper.canShowAdOnStartGame || playCount < RemoteConfigHelper.startGameAdCutoffCount ||
            !isAdReady() || owner.isAdShowing() || owner.getAppOpenAdView() == null
        ) return false
        setInterstitialCloseListener(listener)
        showInterstitialAd(activity)
        return true
    }

    /** Shows a ready interstitial once the played games reach the cut-off, else loads one. */
    fun maybeShowInterstitial(activity: Activity, playCount: Long) {
        if (playCount < RemoteConfigHelper.startGameAdCutoffCount || !owner.isOnScreen()) return
        if (isAdReady()) showInterstitialAd(activity) else loadInterstitial()
    }

    // Rewarded

    fun loadAd(activity: Activity) = rewardedAd.load(activity)

    fun isRewardedAdReady(): Boolean = rewardedAd.isLoaded()

    fun isRewardedAdLoading(): Boolean = rewardedAd.isLoading()

    fun showRewardedAd(activity: Activity) = rewardedAd.show(activity)

    fun setRewardedAdListener(listener: RewardedAdListener) = rewardedAd.setListener(listener)

    // Native

    fun bindNativeAd(adView: View, assets: NativeAdAssets) {
        if (AdGate.isAdFree()) {
            adView.visibility = View.GONE
            return
        }
        assets.headline.text = "Ad"
        assets.advertiser.text = "Sponsored"
        (assets.callToAction as? TextView)?.text = "Open"
        assets.media.setBackgroundColor(BANNER_COLOR)
        assets.appIcon.setBackgroundColor(BANNER_COLOR)
        adView.visibility = View.VISIBLE
    }

    // Popups

    /** The no-network popup; false when the network is up or ads are removed. */
    fun showAdPopup(activity: Activity, container: ViewGroup, listener: DismissListener, source: String): Boolean =
        networkPopup.show(activity, container, listener, source)

    /** The no-network popup in place of an ad, every few games by the monetization score. */
    fun showFallbackAd(activity: Activity, root: ViewGroup, listener: DismissListener, source: String) =
        networkPopup.maybeShow(activity, root, listener, source)

    /** Drops pending ad work and the banner; after destroy the container is unbound too. */
    fun release(destroy: Boolean) {
        handler.removeCallbacksAndMessages(null)
        bannerContainer?.removeAllViews()
        if (destroy) {
            bannerContainer = null
            closeListener = null
        }
    }

    private companion object {
        const val SHOW_MILLIS = 3000L
        const val BANNER_HEIGHT_DP = 50
        val BANNER_COLOR = Color.rgb(0x45, 0x5A, 0x64)

        @Volatile
        var interstitialLoaded = false
        var interstitialLoading = false

        /** The stand-in network fills every request at once (on the main looper). */
        fun loadInterstitial() {
            if (interstitialLoaded || interstitialLoading || AdGate.isAdFree()) return
            interstitialLoading = true
            Handler(Looper.getMainLooper()).post {
                interstitialLoading = false
                interstitialLoaded = true
            }
        }
    }
}
