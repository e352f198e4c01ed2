package com.selrivio.tigerandgoats.view.activity

import ads.AdController
import ads.AdGate
import ads.rewarded.RewardedAdService
import android.view.View
import androidx.activity.ComponentActivity
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper

/**
 * Base of every screen: its ad facade, the full-screen ad cover over the screen's app-open loader
 * view, and the state the application's app-open ad reads (on screen, ad showing).
 */
abstract class AdBaseActivity : ComponentActivity() {
    val adManager: AdController by lazy { AdController(this) }

    /** The rewarded ad of this screen, the one the ad facade loads and shows. */
    val rewardedAd: RewardedAdService
        get() = adManager.rewardedAd

    private var onScreen = false
    private var adShowing = false

    fun adManager(): AdController = adManager

    /** The screen's app-open loader view, which full-screen ads cover the screen with. */
    open fun getAppOpenAdView(): View? = null

    /** True while a full-screen ad covers the screen. */
    fun isAdShowing(): Boolean = adShowing

    /** True while the screen is visible, between onStart and onStop (the app's ON_START comes in between). */
    fun isOnScreen(): Boolean = onScreen

    /** The app came back to the foreground with this screen on it. */
    open fun refreshOnForeground() {
        adManager.loadBanner()
    }

    open fun canShowAd(): Boolean =
        onScreen && !isFinishing && !adShowing && !AdGate.isAdFree() &&
            RemoteConfigHelper.canShowAppOpenAd && getAppOpenAdView() != null

    /** A view of the screen to post delayed ad work on. */
    open fun adContainerView(): View? = getAppOpenAdView()

    open fun onAdClosed() {
        adShowing = false
        getAppOpenAdView()?.visibility = View.GONE
    }

    /** Covers the screen with the ad view; false when the screen has none. */
    fun coverWithAd(): Boolean {
        val view = getAppOpenAdView() ?: return false
        adShowing = true
        view.visibility = View.VISIBLE
        return true
    }

    /** Makes this screen the home screen the application shows app-open ads on. */
    fun registerAsHome() {
        homeScreen = this
        SelriVioApplication.instance.setHomeActivity(this)
    }

    override fun onStart() {
        super.onStart()
        onScreen = true
    }

    override fun onStop() {
        onScreen = false
        super.onStop()
    }

    override fun onDestroy() {
        if (homeScreen === this) {
            homeScreen = null
            SelriVioApplication.instance.setHomeActivity(null)
        }
        super.onDestroy()
    }

    private companion object {
        var homeScreen: AdBaseActivity? = null
    }
}
