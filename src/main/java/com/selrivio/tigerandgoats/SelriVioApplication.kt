/*
 * Sets up the process at start. It registers a listener with AdManager that shows app-open ads
 * through the current home screen. It then initialises the SelriVio SDK with a callback object
 * that answers the SDK's questions about this game, initialises the in-app market SDK, starts a
 * remote config fetch and updates AgentSettings. The home screen registers itself through
 * setHomeActivity, and both the ad listener and the foreground observer read that reference. Once
 * onCreate adds the application as a process lifecycle observer, each return of the app to the
 * foreground refreshes the home screen and asks AdManager for an ad, but only while that screen is
 * on screen.
 */
package com.selrivio.tigerandgoats

import app.resource.StringRes
import app.resource.StyleRes
import ads.appopen.AdManager
import ads.appopen.AdListener
import ads.AdGate
import analytics.Analytics
import push.PushNotifier
import startup.AppInitializer
import settings.AgentSettings
import app.util.ErrorLogger
import app.theme.AppTheme
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.Deeplink
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Observes the process lifecycle rather than a single activity, because onCreate registers it with
 * ProcessLifecycleOwner at the end.
 */
class SelriVioApplication : Application(), LifecycleObserver {
    /**
     * Null while no home screen is registered. Every ad path in this file checks it first, so an
     * ad is only shown while a home screen is held.
     */
    private var homeActivity: AdBaseActivity? = null

    /**
     * The home screen passes itself to register and null to clear. The reference is held strongly
     * until it is cleared.
     */
    fun setHomeActivity(activity: AdBaseActivity?) {
        homeActivity = activity
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity becomes visible after all of
     * them had stopped. This runs when the app returns to the foreground, not on each activity
     * switch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // The refresh happens before showAd, so the screen is up to date beneath the ad. The !!
        // relies on the null check in this condition.
        if (homeActivity != null && homeActivity?.isOnScreen() == true) {
            homeActivity?.refreshOnForeground()
            AdManager.showAd(homeActivity!!)
        }
    }

    companion object {
        /**
         * Assigned at the start of onCreate. Reading it earlier throws
         * UninitializedPropertyAccessException, as Kotlin lateinit requires.
         */
        lateinit var instance: SelriVioApplication
    }

    /**
     * Runs before onCreate, so AppInitializer sees the application at the earliest point the
     * application object offers. onCreate calls setup again later.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppInitializer.setup(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that code called from the rest of onCreate can reach the application
        // through instance.
        instance = this
        // AdManager keeps this listener for the life of the process. The listener never captures
        // an activity and reaches the screen only through homeActivity.
        AdManager.addListener(object : AdListener {
            override fun onAdLoaded() {
                if (homeActivity?.canShowAd() == true) {
                    AdManager.showAd(homeActivity!!)
                }
            }

            // No retry is queued when homeActivity or its ad container view is null at failure
            // time, because postDelayed needs a view to post on. The wait is 5000 ms.
            override fun onAdFailedToLoad() {
                // Try again to show an ad after a short delay
                homeActivity?.adContainerView()?.postDelayed(
                    { showAdIfReady(this@SelriVioApplication) }, 5000
                )
            }

            // A close event with no registered home screen is ignored.
            override fun onAdClosed() {
                homeActivity?.onAdClosed()
            }

            // Reads app.homeActivity again when the delayed task runs, because the screen may have
            // changed or been cleared during the wait.
            private fun showAdIfReady(app: SelriVioApplication) {
                val homeActivity = app.homeActivity ?: return
                if (homeActivity.canShowAd()) {
                    AdManager.showAd(homeActivity)
                }
            }

        })
        AppInitializer.setup(this)
        SelriVioSDK.initSDK(
            resources.getString(StringRes.sdkAppKey),
            resources.getString(StringRes.sdkAppId),
            object : ClientCallback {
                override fun appVersion(): Int = 11

                // Ads are allowed exactly when AdGate reports that the user is not ad-free.
                override fun canShowAds(): Boolean = AdGate.isAdFree().not()

                override fun debugMode(): Boolean = false

                // An unknown variant id maps to 0 as the image resource. The title hook below maps
                // it to an empty string.
                override fun gameVariantImage(gameVariant: Int): Int =
                    GameVariant.valueOf(gameVariant)?.icon() ?: 0

                override fun gameVariantTitle(gameVariant: Int): String =
                    GameVariant.valueOf(gameVariant)?.displayName() ?: ""

                override fun getAvatarById(avatarId: String): AvatarData? = null

                override fun getAvatarList(refresh: Boolean): List<AvatarData?> =
                    emptyList()

                override fun handleBackPressInPurchaseFlow(paidDialogView: View?): Boolean = false

                override fun handleFirebasePushNotification(title: String?, body: String?) {
                    PushNotifier.handle(title, body)
                }

                override fun loginRewardData(): LoginRewardData? = null

                override fun logException(tag: String?, e: Exception?) {
                    // The report is logged only when both tag and exception are non-null, and is
                    // silently dropped otherwise.
                    if (tag != null && e != null)
                        ErrorLogger.logException(tag, e)
                }

                // Both the large and the small icon use the same resource, whatever path the
                // notification carries.
                override fun notificationIconId(path: String): Int = StyleRes.notificationIcon

                override fun notificationSmallIconId(path: String): Int = StyleRes.notificationIcon

                override fun onAvatarPurchaseClick(
                    avatarId: String,
                    activity: Activity,
                    rootView: ViewGroup,
                    callback: CommonCallback
                ) {

                }

                override fun onSignInSuccess(isGoogleLogin: Boolean) {
                    // Users with playerType 2 skip email capture and the Google login bonus. The
                    // leaderboard sync below still runs for every sign-in.
                    if (SelriVioSDK.getInstance().user.playerType != 2) {
                        if (!SelriVioSDK.getInstance().user.emailId.isNullOrBlank()) {
                            Analytics.setUserEmail(SelriVioSDK.getInstance().user.emailId)
                        }
                        if (isGoogleLogin) {
                            AgentSettings.addPoints(
                                applicationContext,
                                SDKRemoteConfigHelper.googleLoginPoints()
                            )
                        }
                    }
                    SelriVioSDK.getInstance().leaderboardClient(applicationContext)
                        .checkForLeaderboardUpSyncDownSync()
                }

                override fun onSignOut() {
                    AgentSettings.clearUserData(applicationContext)
                }

                override fun parseDeeplink(
                    pushNotification: PushNotification,
                    extras: Bundle
                ): TaskStackBuilder {
                    // When Deeplink.parseDeeplink gives null, the fallback below builds a
                    // one-entry stack that opens HomeActivity.
                    var taskStack = Deeplink.parseDeeplink(
                        this@SelriVioApplication,
                        pushNotification.path,
                        extras,
                        pushNotification.notificationId
                    )
                    if (taskStack == null) {
                        taskStack = TaskStackBuilder.create(this@SelriVioApplication)
                        val intent = Intent(
                            this@SelriVioApplication,
                            HomeActivity::class.java
                        ).apply {
                            // CLEAR_TOP finishes any activities above an existing HomeActivity.
                            // NEW_TASK lets the intent start from a non-activity context such as a
                            // notification.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        taskStack.addNextIntent(intent)
                    }
                    return taskStack
                }

                override fun sdkTheme(): SDKTheme = AppTheme.sdkTheme()

                override fun showAdaptiveBannerAd(): Boolean =
                    RemoteConfigHelper.canShowAdaptiveBannerAd

                override fun appShareText(): String = ""
            },
            this, Client.TIGER_AND_GOATS
        )

        // The user is read once and reused for the crash reporter id and the market uid below.
        val user = SelriVioSDK.getInstance().user
        user?.let { FirebaseCrashlytics.getInstance().setUserId(it.uid) }

        val iamClient: IAMClient = IAMClient.TIGER_AND_GOATS
        val callback: IAMClientCallback = AdGate.iamClientCallback()
        // Only permanent users give the market SDK a uid. All others pass null.
        val uid: String? = if (SelriVioSDK.getInstance().isPermanentUser())
            user.uid
        else
            null
        val logoutTitle: String = resources.getString(StringRes.logoutTitle)

        SelriVioIAMSDK.initSDK(this, iamClient, callback, uid, logoutTitle)

        // Comes after the SDK init because the fetch merges SDK defaults and, on success, calls
        // SelriVioSDK.getInstance().
        RemoteConfigHelper.fetchRemoteConfig()
        // fetchRemoteConfig only starts an asynchronous fetch, so these calls run before any newly
        // fetched values are active.
        AgentSettings.apply {
            initSettings(applicationContext)
            countPlayDay(applicationContext)
        }
        // Added last, after all setup above. From here on, onMoveToForeground runs on each process
        // start event.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@SelriVioApplication)
    }
}
