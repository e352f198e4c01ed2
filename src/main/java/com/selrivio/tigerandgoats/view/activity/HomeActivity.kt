/*
 * Runs the home screen: it inflates and themes the layout, starts ads, analytics and the
 * notification-permission request, and sends each menu tap to a game mode, an SDK screen or a
 * popup. Every popup is built from a binding, added to the shared popupView overlay and shown by
 * making that overlay visible; hidePopup and dismissPopup clear the overlay and stop the one
 * countdown timer the rewards popup may own. Online flows use startActivityForResult, and
 * onActivityResult chains the returned request codes (difficulty choice, opponent or room
 * selection, then the online game screen) into the next step. The exitPending and firstResume
 * flags carry state between back presses and between resumes.
 */
package com.selrivio.tigerandgoats.view.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import analytics.Analytics
import permission.PermissionUtils
import prefs.PreferenceStore
import ui.ClickFeedback
import app.lornezo.LorneZoManager
import ui.ViewEffects
import app.resource.DrawableRes
import app.resource.StringRes
import settings.AgentSettings
import app.theme.AppTheme
import app.util.BackgroundExecutor
import app.util.ErrorLogger
import app.util.FeedbackPlayer
import app.util.IntentHelper
import app.util.ImageLoader as NetworkUtils
import ads.AdGate
import ads.rewarded.RewardedAdListener
import ui.networkpopup.DismissListener
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.utils.SDKUiUtils
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import databinding.HomeBinding
import databinding.LoadingPopupBinding
import databinding.ResumePopupBinding
import databinding.ResumePopupBinding2
import databinding.SettingsPopupBinding
import databinding.ThemesPopupBinding
import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.SoundType
import com.selrivio.tigerandgoats.model.setting.SettingStatus
import com.selrivio.tigerandgoats.model.setting.SettingType
import java.util.Calendar

/**
 * Implements View.OnClickListener so that a single onClick handles every home-screen tap by
 * comparing views. It also implements the two store callback interfaces, so the store screen can
 * trigger the ad-free refresh and close its popup here.
 */
class HomeActivity : AdBaseActivity(), View.OnClickListener, IAMDataRefreshCallback,
    IAMStoreViewCallback {

    /**
     * Set by the first back press made with no popup open, and cleared by every menu tap. The
     * screen therefore closes only on two consecutive back presses; any tap in between restarts
     * the sequence.
     */
    private var exitPending = false
    /**
     * Inflated in onCreate before any other use. Its internal visibility lets code elsewhere in
     * the module reach the home views.
     */
    internal lateinit var binding: HomeBinding
    /**
     * Holds the countdown started by the rewards popup. Only one is tracked at a time, and
     * hidePopup and dismissPopup cancel and clear it so its ticks stop once the popup is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * True until the first onResume finishes. It decides whether showNextPopup may try the ad
     * popup and the more-games popup, which are offered only on that first pass.
     */
    private var firstResume = true

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The callback only logs whether the notification
     * permission was granted or denied.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            Analytics.logEvent("NotificationPermission", "NotificationPermission_Granted", "NotificationPermission_Granted", "NotificationPermission_Granted")
        } else {
            Analytics.logEvent("NotificationPermission", "NotificationPermission_Denied", "NotificationPermission_Denied", "NotificationPermission_Denied")
        }
    }

    /**
     * Asks the ad popup manager to show its popup in popupView. When the manager reports back, a
     * true isStart triggers a fresh loadAds, and in either case the next home popup is chosen.
     * This runs on every onResume.
     */
    private fun initPopupCallback() {
        adManager.popupManager.showPopup(this, binding.popupView) { isStart ->
            if (isStart) {
                loadAds()
            }
            // showNextPopup reads firstResume at the moment this callback runs, not when it was
            // registered. onResume clears the flag right after registering, so the value seen here
            // depends on whether showPopup calls back before onResume returns.
            showNextPopup(firstResume)
            firstResume = false
        }
    }

    /**
     * Returns true when the intent carried a recognised deeplink, whether or not the network let
     * the SDK screen open; onCreate uses this result to skip assigning the default theme. Deeplink
     * value 1 opens the invitation inbox, and value 2 together with a "rid" extra opens the
     * join-room screen for that room. Both launch with request code 9003, so their results flow
     * into the same room-handling branch of onActivityResult.
     */
    private fun handleDeeplink(intent: Intent?): Boolean {
        if (intent == null) return false

        // The default value 1 never matters here because hasExtra is checked first. An intent with
        // deeplink 1 always takes this branch, even when it also carries "rid".
        if (intent.hasExtra("deeplink")
            && intent.getIntExtra("deeplink", 1) == 1
        ) {
            if (NetworkUtils.isNetworkConnected(this)) {
                startActivityForResult(SelriVioSDK.getInstance().multiplayerClient(this).getInvitationInboxIntent(), 9003)
                Analytics.logEventWithLabel("CheckInvitationDeeplink", "CheckInvitationDeeplink", "CheckInvitationDeeplink")
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
            }
            // Returning true while offline still marks the intent as consumed; the user sees only
            // the no-internet toast.
            return true
        } else if (intent.hasExtra("deeplink")
            && intent.getIntExtra("deeplink", 2) == 2
            && intent.hasExtra("rid")
        ) {
            // Example: deeplink 2 with "rid" present reaches here. Deeplink 2 without "rid"
            // matches neither branch, and the method returns false.
            if (NetworkUtils.isNetworkConnected(this)) {
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity).getJoinRoomIntent(9013, intent.getStringExtra("rid")),
                    9003
                )
                Analytics.logEvent("CheckInvitationDeeplink", "CheckInvitationDeeplink", "CheckInvitationDeeplink", "CheckInvitationDeeplink")
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
            }
            return true
        }

        // Intents with no deeplink extra, or with a value other than 1 or 2, fall through to here.
        return false
    }

    /**
     * Builds the screen first, because every later step touches views through binding. It then
     * starts SDK housekeeping (alarms, leaderboard sync, daily reward), analytics and ads, and
     * wires the click listeners. Finally it handles a launching deeplink and asks for notification
     * permission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SelriVioSDK.getInstance().rescheduleAlarms()
        AdGate.registerScreen(HomeActivity::class.java.simpleName, this)
        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync()

        AgentSettings.grantDailyReward(this)

        // The regional view is shown only when the mobile country code equals one of the two
        // listed strings. Any other value, including an empty or unknown code, makes it INVISIBLE,
        // which still keeps its space in the layout.
        val mcc = IntentHelper.getMobileCountryCode()
        if (mcc == "404" || mcc == "405") {
            binding.regionalView.visibility = View.VISIBLE
        } else {
            binding.regionalView.visibility = View.INVISIBLE
        }

        applyTheme()
        loadAds()

        adManager.showBanner(this, binding.bannerAdContainer)

        Analytics.logScreen("MainScreen")

        PermissionUtils.initialize()

        // Analytics.init runs on the IO executor so startup does not block the main thread. The
        // logging calls that follow run at once on the main thread and do not wait for it.
        BackgroundExecutor.ioExecutor.execute {
            Analytics.init()
        }
        // Once setFlag has recorded FIRSTTIME_APP_OPEN, later calls find the flag set and skip the
        // FirstAppOpen event.
        if (!Analytics.hasFlag(this, "FIRSTTIME_APP_OPEN")) {
            Analytics.logEvent("FirstAppOpen", "FirstAppOpen", "FirstAppOpen", "FirstAppOpen")
            Analytics.setFlag(this, "FIRSTTIME_APP_OPEN", true)
        }

        if (NetworkUtils.isNetworkConnected(this)) {
            Analytics.logEvent("NetworkAvailable", "NetworkAvailable", "NetworkAvailable", "NetworkAvailable")
        } else {
            Analytics.logEvent("NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable")
        }

        // All taps funnel into onClick, which tells the controls apart by reference identity.
        binding.userProfileView.setOnClickListener(this)
        binding.clUndo.setOnClickListener(this)
        binding.clLeaderboard.setOnClickListener(this)
        binding.clInvitation.setOnClickListener(this)
        binding.clTheme.setOnClickListener(this)
        binding.clRemoveAds.setOnClickListener(this)
        binding.clOnline.setOnClickListener(this)
        binding.clSinglePlayer.setOnClickListener(this)
        binding.clPlayWithFriends.setOnClickListener(this)
        binding.clMultiPlayer.setOnClickListener(this)
        binding.clMoreGames.setOnClickListener(this)
        binding.ivShare.setOnClickListener(this)
        binding.ivHowToPlay.setOnClickListener(this)
        binding.ivRateUs.setOnClickListener(this)
        binding.ivSettings.setOnClickListener(this)
        // No branch in onClick matches popupView. Registering it makes taps on the overlay be
        // consumed without reaching the controls beneath it.
        binding.popupView.setOnClickListener(this)
        binding.clMatchHistory.setOnClickListener(this)
        binding.clWatchAd.setOnClickListener(this)

        // A default THEME_1 is saved only on a launch without a handled deeplink, and only when no
        // theme has been saved yet. The "old" label sets this automatic choice apart from the
        // "manual" label that the themes popup logs.
        if (!handleDeeplink(intent)) {
            if (AppTheme.getSelectedTheme() == null) {
                val selectedAppTheme: AppTheme = AppTheme.THEME_1
                AppTheme.saveSelectedTheme(selectedAppTheme)
                Analytics.logEvent("ThemeSelected", selectedAppTheme.label, "old", selectedAppTheme.label + " old")
            }
        }
        ViewEffects.startPulse(binding.animatedView)

        // The returned Boolean is not used; the permission request simply runs after the UI is
        // built.
        requestNotificationPermission()
    }

    /**
     * A deeplink that arrives while the screen already exists is handled the same way, but the
     * default theme is not revisited.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    /**
     * Refreshes per-visit state: the reward points, the signed-in user, a possible interstitial,
     * the popup chain, a rewarded-ad preload and the ad-free visibility.
     */
    override fun onResume() {
        super.onResume()
        binding.tvRewardPoints.text = AgentSettings.getRewardPoints(this).toString()
        updateUserInfo()
        // Whether an interstitial appears is left to the ad manager, which receives the stored
        // game play count.
        adManager.maybeShowInterstitial(this, PreferenceStore.getLong(this, "PREF_GAME_PLAY_COUNT"))
        initPopupCallback()
        // Cleared after the first resume so that later resumes skip the first-time-only popups.
        firstResume = false

        // Example: with maxRewardPointsForHomeLoad at 50, a player holding 30 points triggers a
        // preload, while a player holding 50 or more does not. loadAds applies the same rule.
        if (AgentSettings.getRewardPoints(this) < RemoteConfigHelper.maxRewardPointsForHomeLoad) {
            adManager.loadAd(this)
        }
        // Called directly so the ad-free state is applied on every resume, not only when the store
        // reports a refresh.
        onDataRefreshed()
    }

    /**
     * mode is passed on to the resume and new-game callbacks; it is 1 from the single-player tap
     * and 2 from the multiplayer tap. Any popup already in popupView is cleared first, so only
     * this one is shown.
     */
    private fun showResumePopup(mode: Int) {
        hidePopup()
        val bindingResume = ResumePopupBinding2.inflate(layoutInflater)
        val appTheme = AppTheme.getSelectedThemeOrDefault()
        bindingResume.resumeBackground.background = resources.getDrawable(appTheme.defaultBg)
        bindingResume.resumeFrame.background = resources.getDrawable(appTheme.gridItemFg)
        bindingResume.btnResume.background = resources.getDrawable(appTheme.popupButtonBg)
        bindingResume.btnNewGame.background = resources.getDrawable(appTheme.popupButtonBg)
        // Each button plays the click animation and hands its action to the callback object passed
        // to animateClick, instead of acting inside the listener.
        bindingResume.btnResume.setOnClickListener {
            ClickFeedback.animateClick(bindingResume.btnResume, this, ResumeGameCallback(this, mode))
        }
        bindingResume.btnNewGame.setOnClickListener {
            ClickFeedback.animateClick(bindingResume.btnNewGame, this, NewGameCallback(this, mode))
        }
        bindingResume.ivGameResumeClose.setOnClickListener {
            ClickFeedback.animateClick(bindingResume.ivGameResumeClose, this, ResumeCloseCallback(this))
        }
        binding.popupView.addView(bindingResume.root)
        LorneZoManager.scaleInPopup(bindingResume.clResumePopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Shows a rewarded ad at once if one is ready. Otherwise it shows a loading popup and relies
     * on the listener set here to show the ad once it loads. The listener is installed before any
     * show or load call, so events from this request reach it.
     */
    internal fun showRewardAd() {
        adManager.setRewardedAdListener(object : RewardedAdListener {
            override fun onRewardedAdLoaded() {
                // The loading popup serves as the sign that the user is still waiting. If it was
                // closed, for example by a back press, a late load does not bring up the ad.
                if (isPopupVisible()) {
                    dismissPopup(false)
                    Analytics.logEvent("RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch")
                    adManager.showRewardedAd(this@HomeActivity)
                }
            }

            // Load failures are reported only while the loading popup is still open, and only when
            // the message is non-empty.
            override fun onAdFailedToLoad(message: String) {
                if (isPopupVisible()) {
                    dismissPopup(false)
                    if (message.isNotEmpty()) {
                        Toast.makeText(this@HomeActivity, message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Unlike a load failure, a failure to show is toasted even when no popup is open,
            // because the show may have been started directly from the ready state.
            override fun onAdFailedToShow(message: String) {
                if (isPopupVisible()) {
                    dismissPopup(false)
                }
                if (message.isNotEmpty()) {
                    Toast.makeText(this@HomeActivity, message, Toast.LENGTH_LONG).show()
                }
            }

            // Each dismissal starts loading the next rewarded ad so that a later tap can show it
            // straight away.
            override fun onAdDismissed() {
                adManager.loadAd(this@HomeActivity)
            }

            // Adds the remote-config reward, then rewrites the counter here because onResume is
            // the only other place it is refreshed. Example: videoRewardPoints 20 adds 20 points
            // and toasts "20 Reward points added". toInt keeps only the low 32 bits, so a value
            // beyond the Int range would not be added as given.
            override fun onUserEarnedReward() {
                if (isPopupVisible()) {
                    dismissPopup(false)
                }
                Analytics.logEvent("RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded")
                val rewardPoints: Long = RemoteConfigHelper.videoRewardPoints
                AgentSettings.addRewardPoints(this@HomeActivity, rewardPoints.toInt())
                Toast.makeText(this@HomeActivity, "$rewardPoints Reward points added", Toast.LENGTH_LONG).show()
                binding.tvRewardPoints.text = AgentSettings.getRewardPoints(this@HomeActivity).toString()
            }
        })
        // Three cases: a ready ad is shown at once; an ad still loading only gets the loading
        // popup and waits for onRewardedAdLoaded; an idle manager starts a load and then shows the
        // popup.
        if (adManager.isRewardedAdReady()) {
            adManager.showRewardedAd(this)
            Analytics.logEventWithLabel("RewardVideoStart", "RewardVideoStart", "RewardVideoStart")
        } else if (adManager.isRewardedAdLoading()) {
            Analytics.logEventWithLabel("RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader")
            showLoadingPopup()
        } else {
            Analytics.logEventWithLabel("RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader")
            adManager.loadAd(this)
            showLoadingPopup()
        }
    }

    /**
     * Builds the settings popup from the stored sound and vibration values. Each toggle keeps a
     * local copy of its status that it updates on every tap, so the stored setting, the icon and
     * the copy stay in step without rereading storage.
     */
    private fun showSettingsPopup() {
        hidePopup()
        val bindingSettings = SettingsPopupBinding.inflate(layoutInflater)
        val appTheme = AppTheme.getSelectedThemeOrDefault()
        bindingSettings.settingsBackground.background = resources.getDrawable(appTheme.defaultBg)
        bindingSettings.settingsFrame.background = resources.getDrawable(appTheme.gridItemFg)
        bindingSettings.tvHeader.setTextColor(resources.getColor(appTheme.titleColor))
        bindingSettings.tvVibrationLabel.setTextColor(resources.getColor(appTheme.titleColor))
        bindingSettings.tvPrivacyPolicy.setTextColor(resources.getColor(appTheme.titleColor))
        bindingSettings.tvRevokeConsent.setTextColor(resources.getColor(appTheme.titleColor))
        bindingSettings.tvSoundLabel.setTextColor(resources.getColor(appTheme.titleColor))

        // The revoke-consent entry appears only when the popup manager allows it. Tapping it
        // closes this popup before the revocation flow starts.
        if (adManager.popupManager.canRevokeConsent()) {
            bindingSettings.tvRevokeConsent.visibility = View.VISIBLE
            bindingSettings.tvRevokeConsent.setOnClickListener {
                hidePopup()
                Analytics.logEvent("AdmobConsentRevokeCTAClick", "AdmobConsentRevokeCTAClick", "AdmobConsentRevokeCTAClick", "AdmobConsentRevokeCTAClick")
                adManager.popupManager.revokeConsent(this, "SettingsCTA") { }
            }
        } else {
            bindingSettings.tvRevokeConsent.visibility = View.GONE
        }
        bindingSettings.btnSettingClose.setOnClickListener {
            ClickFeedback.animateClick(bindingSettings.btnSettingClose, this, HidePopupCallback(this))
        }
        // These vars are captured by the toggle listeners below and changed there; the starting
        // icons further down are set from the same values.
        var soundStatus = AgentSettings.getSetting(this, SettingType.SOUND)
        var vibrationStatus = AgentSettings.getSetting(this, SettingType.VIBRATION)
        bindingSettings.tvPrivacyPolicy.setOnClickListener {
            val tncLink = "http://www.boardstudio.example/policy.html"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tncLink))
            startActivity(intent)
            Analytics.logEvent("PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick")
        }
        // Turning sound on saves ON before playing the tick, so the confirmation sound plays with
        // the new setting already stored. Turning it off plays nothing.
        bindingSettings.ivSoundToggle.setOnClickListener {
            if (soundStatus == SettingStatus.OFF) {
                soundStatus = SettingStatus.ON
                AgentSettings.setSettingStatus(this@HomeActivity, SettingType.SOUND, soundStatus)
                bindingSettings.ivSoundToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_sound_on))
                FeedbackPlayer.playSound(this@HomeActivity, SoundType.TICK)
                Analytics.logEvent("SoundClick", "SoundClick", "SoundClick", "ON")
            } else {
                Analytics.logEvent("SoundClick", "SoundClick", "SoundClick", "OFF")
                soundStatus = SettingStatus.OFF
                AgentSettings.setSettingStatus(
                    this@HomeActivity, SettingType.SOUND,
                    SettingStatus.OFF
                )
                bindingSettings.ivSoundToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_sound_off))
            }
        }

        if (soundStatus == SettingStatus.ON) {
            bindingSettings.ivSoundToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_sound_on))
        } else {
            bindingSettings.ivSoundToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_sound_off))
        }
        // Follows the same pattern as sound: the new state is saved first, and turning vibration
        // on ends with a short vibration as feedback.
        bindingSettings.ivVibrationToggle.setOnClickListener {
            if (vibrationStatus == SettingStatus.OFF) {
                vibrationStatus = SettingStatus.ON
                Analytics.logEvent("VibrationClick", "VibrationClick", "VibrationClick", "ON")
                AgentSettings.setSettingStatus(
                    this@HomeActivity, SettingType.VIBRATION,
                    vibrationStatus
                )
                bindingSettings.ivVibrationToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_vibrator_on))
                FeedbackPlayer.vibrate(this@HomeActivity)
            } else {
                vibrationStatus = SettingStatus.OFF
                Analytics.logEvent("VibrationClick", "VibrationClick", "VibrationClick", "OFF")
                AgentSettings.setSettingStatus(
                    this@HomeActivity, SettingType.VIBRATION,
                    vibrationStatus
                )
                bindingSettings.ivVibrationToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_vibrator_off))
            }
        }
        if (vibrationStatus == SettingStatus.ON) {
            bindingSettings.ivVibrationToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_vibrator_on))
        } else {
            bindingSettings.ivVibrationToggle.setImageDrawable(resources.getDrawable(DrawableRes.ic_vibrator_off))
        }

        // Showing a popup takes three steps: add its root to popupView, scale in its inner
        // container, then make the overlay visible. The other popups follow the same order.
        binding.popupView.addView(bindingSettings.root)
        LorneZoManager.scaleInPopup(bindingSettings.clSettingsPopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Both theme options follow one rule. Tapping the theme already selected does nothing. Tapping
     * the other one saves it, logs a manual selection, recolours the home screen and recolours
     * this open popup to mark the new choice.
     */
    private fun showThemesPopup() {
        hidePopup()
        val bindingThemePopup = ThemesPopupBinding.inflate(layoutInflater)
        val appTheme = AppTheme.getSelectedThemeOrDefault()
        applyThemeToPopup(appTheme, bindingThemePopup)
        bindingThemePopup.themeOneOption.setOnClickListener {
            val selectedAppTheme: AppTheme = AppTheme.getSelectedThemeOrDefault()
            if (selectedAppTheme != AppTheme.THEME_1) {
                AppTheme.saveSelectedTheme(AppTheme.THEME_1)
                Analytics.logEvent(
                    "ThemeSelected",
                    AppTheme.THEME_1.label,
                    "manual",
                    AppTheme.THEME_1.label + " manual"
                )
                applyTheme()
                applyThemeToPopup(AppTheme.THEME_1, bindingThemePopup)
            }
        }
        bindingThemePopup.themeTwoOption.setOnClickListener {
            val selectedAppTheme: AppTheme = AppTheme.getSelectedThemeOrDefault()
            if (selectedAppTheme != AppTheme.THEME_2) {
                AppTheme.saveSelectedTheme(AppTheme.THEME_2)
                Analytics.logEvent(
                    "ThemeSelected",
                    AppTheme.THEME_2.label,
                    "manual",
                    AppTheme.THEME_2.label + " manual"
                )
                applyTheme()
                applyThemeToPopup(AppTheme.THEME_2, bindingThemePopup)
            }
        }
        // The close icon hides the popup directly, without the click animation that the other
        // popups use.
        bindingThemePopup.ivThemesClose.setOnClickListener {
            hidePopup()
        }
        binding.popupView.addView(bindingThemePopup.root)
        LorneZoManager.scaleInPopup(bindingThemePopup.clThemesPopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * popupView is not cleared first, so the loading view stacks over whatever the overlay already
     * holds. Passing popupView as parent with attach false resolves the root's layout attributes
     * against the overlay before addView attaches it.
     */
    private fun showLoadingPopup() {
        val bindingLoading = LoadingPopupBinding.inflate(layoutInflater, binding.popupView, false)
        binding.popupView.addView(bindingLoading.root)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Opens the reward offer. It shows the per-video and daily point values and the time until the
     * next daily reward, either as whole days or as a live hh:mm:ss countdown.
     */
    private fun showRewardsPopup() {
        hidePopup()
        // Preloads a rewarded ad as soon as the offer opens, so the watch button is more likely to
        // find one ready.
        adManager.loadAd(this)
        Analytics.logEvent("HomeUndoPopupShown", "HomeUndoPopupShown", "HomeUndoPopupShown", "HomeUndoPopupShown")
        val bindingReward = ResumePopupBinding.inflate(layoutInflater)
        val appTheme = AppTheme.getSelectedThemeOrDefault()
        bindingReward.rewardsBackground.background = resources.getDrawable(appTheme.defaultBg)
        bindingReward.rewardsFrame.background = resources.getDrawable(appTheme.gridItemFg)
        bindingReward.tvRemoveAdsCTA.background = resources.getDrawable(appTheme.popupButtonBg)
        bindingReward.tvWatchAdCTA.background = resources.getDrawable(appTheme.popupButtonBg)
        bindingReward.tvRewardTitle.setTextColor(resources.getColor(appTheme.titleColor))
        bindingReward.tvDailyRewardPoints.setTextColor(resources.getColor(appTheme.titleColor))
        bindingReward.tvVideoRewardPoints.setTextColor(resources.getColor(appTheme.titleColor))
        bindingReward.tvDailyRewardLabel.setTextColor(resources.getColor(appTheme.titleColor))
        bindingReward.ivRewardsClose.setOnClickListener {
            ClickFeedback.animateClick(bindingReward.ivRewardsClose, this, UndoPopupClosedCallback(this))
        }
        bindingReward.tvWatchAdCTA.setOnClickListener {
            ClickFeedback.animateClick(bindingReward.tvWatchAdCTA, this, RewardWatchCallback(this))
        }
        bindingReward.tvNextRewardTime.setOnClickListener {
        }
        bindingReward.tvRemoveAdsCTA.setOnClickListener {
            ClickFeedback.animateClick(bindingReward.tvRemoveAdsCTA, this, RemoveAdsPopupCallback(this))
        }
        // Example: with videoRewardPoints 20, the label reads "+20 " followed by the suffix
        // string.
        bindingReward.tvVideoRewardPoints.text = "+" + RemoteConfigHelper.videoRewardPoints + " " + resources.getString(StringRes.rewardPointsSuffix)
        bindingReward.tvDailyRewardPoints.text = "+" + RemoteConfigHelper.dailyRewardPoints + " " + resources.getString(StringRes.rewardPointsSuffix)
        val lastRewardGrantTime = PreferenceStore.getLong(this, "PREF_REWARD_POINTS_ADD_TIME")
        val currentTimeMillis = Calendar.getInstance().timeInMillis
        // The next grant is due 24 hours (86,400,000 ms) after the stored last grant time.
        // Example: a grant at 09:00 checked at 19:00 leaves 14 hours, or 50,400,000 ms, which goes
        // to the countdown. Once more than 24 hours have passed, the difference is zero or
        // negative.
        val nextTimeDiff = lastRewardGrantTime + 24 * 60 * 60 * 1000 - currentTimeMillis
        // Only a difference above one day, which needs a stored time later than now, is shown in
        // days. Integer division floors it: 259,200,000 ms gives 3, and 30 hours gives 1.
        if (nextTimeDiff > 24 * 60 * 60 * 1000) {
            val timeDiffDays = nextTimeDiff / (24 * 60 * 60 * 1000)
            bindingReward.tvNextRewardTime.text = timeDiffDays.toString() + " " + resources.getString(StringRes.daysSuffix)
        } else {
            // Zero and negative differences also reach here. CountDownTimer.start calls onFinish
            // at once for a non-positive duration, which clears the text. The timer is kept so
            // that popup dismissal and onPause can cancel it.
            countDownTimer = CountdownDisplayTimer(nextTimeDiff, bindingReward).start()
        }
        binding.popupView.addView(bindingReward.root)
        LorneZoManager.scaleInPopup(bindingReward.clRewardPopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Compares the tapped view by identity against each control. Every branch except the profile
     * view goes through ClickFeedback.animateClick with a Callback that does the work. Every
     * branch clears exitPending, so any interaction cancels a pending back-press exit.
     */
    override fun onClick(v: View) {
        if (v === binding.userProfileView) {
            exitPending = false
            openProfileEdit()
        } else if (v === binding.clUndo) {
            ClickFeedback.animateClick(binding.clUndo, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    showRewardsPopup()
                }
            })
        } else if (v === binding.clLeaderboard) {
            ClickFeedback.animateClick(binding.clLeaderboard, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    if (NetworkUtils.isNetworkConnected(this@HomeActivity)) {
                        startActivityForResult(
                            SelriVioSDK.getInstance().leaderboardClient(this@HomeActivity).getLeaderBoardIntent(),
                            9004
                        )
                        Analytics.logEvent("LeaderboardClick", "LeaderboardClick", "LeaderboardClick", "LeaderboardClick")
                        // FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED is shared by six actions:
                        // leaderboard, invitations, quick match, play with friends, match history
                        // and profile edit. Whichever of them runs first logs
                        // FirstOnlineGameAction with its own label and sets the flag, so the
                        // others never log it afterwards.
                        if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                            Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Leader", "Leader")
                            Analytics.setFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                        }
                    } else {
                        Toast.makeText(this@HomeActivity, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else if (v === binding.clInvitation) {
            ClickFeedback.animateClick(binding.clInvitation, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    if (NetworkUtils.isNetworkConnected(this@HomeActivity)) {
                        startActivityForResult(
                            SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity).getInvitationInboxIntent(),
                            9003
                        )
                        Analytics.logEvent(
                            "CheckInvitationClick",
                            "CheckInvitationClick",
                            "CheckInvitationClick",
                            "CheckInvitationClick"
                        )
                        if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                            Analytics.logEvent(
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction_Invite",
                                "Invite"
                            )
                            Analytics.setFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                        }
                    } else {
                        Toast.makeText(this@HomeActivity, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else if (v === binding.clTheme) {
            ClickFeedback.animateClick(binding.clTheme, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("ThemesClick", "ThemesClick", "ThemesClick", "ThemesClick")
                    showThemesPopup()
                }
            })
        } else if (v === binding.clRemoveAds) {
            ClickFeedback.animateClick(binding.clRemoveAds, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("RemoveAdsClick", "RemoveAdsClick", "RemoveAdsClick", "RemoveAdsClick")
                    // The overlay is made visible only when AdGate reports that it placed a
                    // remove-ads view into popupView; otherwise nothing changes.
                    if (AdGate.tryShowRemoveAds(this@HomeActivity, binding.popupView, this@HomeActivity, 1, "HomeRemoveAdsCTA")) {
                        binding.popupView.visibility = View.VISIBLE
                    }
                }
            })
        } else if (v === binding.clOnline) {
            ClickFeedback.animateClick(binding.clOnline, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    if (NetworkUtils.isNetworkConnected(this@HomeActivity)) {
                        // Mode 5 uses request codes 102 and 9002. With several variants, the
                        // difficulty screen comes first, and its RESULT_OK makes onActivityResult
                        // open the quick-match room for the variant chosen there. A single variant
                        // is selected now and the room opens directly.
                        val gameVariants = GameVariant.gameVariants(5)
                        if (gameVariants.size > 1) {
                            val intent = Intent(this@HomeActivity, DifficultySelectionActivity::class.java)
                            intent.putExtra(DifficultySelectionActivity.gameModeExtraKey, 5)
                            startActivityForResult(intent, 102)
                        } else {
                            GameVariant.setSelectedGameVariant(gameVariants[0])
                            val intent = SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity)
                                .getQuickMatchRoomIntent(gameVariants[0].id())
                            startActivityForResult(intent, 9002)
                        }
                        Analytics.logEvent("QuickGameClick", "QuickGameClick", "QuickGameClick", "QuickGameClick")
                        if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                            Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineAction_Quick", "Quick")
                            Analytics.setFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                        }
                    } else {
                        Toast.makeText(this@HomeActivity, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else if (v === binding.clSinglePlayer) {
            ClickFeedback.animateClick(binding.clSinglePlayer, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick")
                    if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_SINGLEPLAYER_CLICKED")) {
                        Analytics.logEvent(
                            "FirstSinglePlayerClick",
                            "FirstSinglePlayerClick",
                            "FirstSinglePlayerClick",
                            "FirstSinglePlayerClick"
                        )
                        Analytics.setFlag(
                            this@HomeActivity,
                            "FIRSTTIME_SINGLEPLAYER_CLICKED",
                            true
                        )
                    }
                    // A saved unfinished mode-1 game for the selected variant takes precedence:
                    // the resume popup offers to continue or start over. The difficulty screen
                    // opens only when nothing is pending.
                    if (GameVariant.selectedGameVariant().isPendingGame(this@HomeActivity, 1)) {
                        showResumePopup(1)
                    } else {
                        // Started without a mode extra and without a request code, unlike the
                        // online paths.
                        val intent = Intent(this@HomeActivity, DifficultySelectionActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
        } else if (v === binding.clPlayWithFriends) {
            ClickFeedback.animateClick(binding.clPlayWithFriends, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    if (NetworkUtils.isNetworkConnected(this@HomeActivity)) {
                        // Mode 4 mirrors the quick-match path with request codes 101 and 9001,
                        // ending at the opponent-selection screen instead of a room.
                        val gameVariants = GameVariant.gameVariants(4)
                        if (gameVariants.size > 1) {
                            val intent = Intent(this@HomeActivity, DifficultySelectionActivity::class.java)
                            intent.putExtra(DifficultySelectionActivity.gameModeExtraKey, 4)
                            startActivityForResult(intent, 101)
                        } else {
                            GameVariant.setSelectedGameVariant(gameVariants[0])
                            val intent = SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity)
                                .getSelectOpponentsIntent(gameVariants[0].id())
                            startActivityForResult(intent, 9001)
                        }
                        Analytics.logEvent("PlayWithFriendsClick", "PlayWithFriendsClick", "PlayWithFriendsClick", "PlayWithFriendsClick")
                        if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                            Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Friends", "Friends")
                            Analytics.setFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                        }
                    } else {
                        Toast.makeText(this@HomeActivity, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else if (v === binding.clMultiPlayer) {
            ClickFeedback.animateClick(binding.clMultiPlayer, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick")
                    if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_MULTIPLAYER_CLICKED")) {
                        Analytics.logEvent(
                            "FirstMultiPlayerClick",
                            "FirstMultiPlayerClick",
                            "FirstMultiPlayerClick",
                            "FirstMultiPlayerClick"
                        )
                        Analytics.setFlag(
                            this@HomeActivity,
                            "FIRSTTIME_MULTIPLAYER_CLICKED",
                            true
                        )
                    }
                    // A pending mode-2 game opens the resume popup. Otherwise this path needs no
                    // network: several variants go to the difficulty screen with mode 2, and a
                    // single variant opens the multiplayer game screen directly.
                    if (GameVariant.selectedGameVariant().isPendingGame(this@HomeActivity, 2)) {
                        showResumePopup(2)
                    } else {
                        val gameVariants = GameVariant.gameVariants(2)
                        if (gameVariants.size > 1) {
                            val intent = Intent(this@HomeActivity, DifficultySelectionActivity::class.java)
                            intent.putExtra(DifficultySelectionActivity.gameModeExtraKey, 2)
                            startActivity(intent)
                        } else {
                            GameVariant.setSelectedGameVariant(gameVariants[0])
                            val intent = Intent(this@HomeActivity, MultiPlayerGamePlayActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            })
        } else if (v === binding.clMoreGames) {
            ClickFeedback.animateClick(binding.clMoreGames, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    // The store intent is launched inside try, so a failure such as having no
                    // handler is logged instead of crashing. The click event is logged only when
                    // the launch succeeded.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3Dbaaghchal%26utm_medium%3Dmgc%26utm_campaign%3Dhp")
                            )
                        )
                        Analytics.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick", "MoreGameClick")
                    } catch (e: Exception) {
                        ErrorLogger.logException(HomeActivity::class.java.simpleName, e)
                    }
                }
            })
        } else if (v === binding.ivShare) {
            ClickFeedback.animateClick(binding.ivShare, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    // Sent without a chooser, so the system resolves ACTION_SEND with text/plain
                    // directly.
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "I am Inviting you to download our favorite childhood board game Goat and Tiger(Bagh Chal), Download and play with me Online.\nSee if you can beat me ! https://share.boardstudio.example/share"
                    )
                    shareIntent.type = "text/plain"
                    startActivity(shareIntent)
                    Analytics.logEventWithLabel("AppShareClick", "AppShareClick", "AppShareClick")
                }
            })
        } else if (v === binding.ivHowToPlay) {
            ClickFeedback.animateClick(binding.ivHowToPlay, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    val intent = Intent(this@HomeActivity, HowToPlayActivity::class.java)
                    startActivity(intent)
                    Analytics.logEvent("HowtoplayClick", "HowtoplayClick", "HowtoplayClick", "HowtoplayClick")
                }
            })
        } else if (v === binding.ivRateUs) {
            ClickFeedback.animateClick(binding.ivRateUs, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    // Clears any open popup before showing the rating flow in popupView.
                    hidePopup()
                    LorneZoManager.showLorneZo(this@HomeActivity, binding.popupView, "btnRate", DismissCallback(this@HomeActivity))
                    Analytics.logEvent("AppRateClick", "AppRateClick", "AppRateClick", "AppRateClick")
                }
            })
        } else if (v === binding.ivSettings) {
            ClickFeedback.animateClick(binding.ivSettings, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("SettingsClick", "SettingsClick", "SettingsClick", "SettingsClick")
                    showSettingsPopup()
                }
            })
        } else if (v === binding.clMatchHistory) {
            ClickFeedback.animateClick(binding.clMatchHistory, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    if (NetworkUtils.isNetworkConnected(this@HomeActivity)) {
                        startActivityForResult(
                            SelriVioSDK.getInstance().onlineMatchResultClient(this@HomeActivity).getMatchResultsIntent(true),
                            9008
                        )
                        Analytics.logEvent("OnlineMatchResultsClick", "OnlineMatchResultsClick", "OnlineMatchResultsClick", "OnlineMatchResultsClick")
                        if (!Analytics.hasFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                            Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Result", "Result")
                            Analytics.setFlag(this@HomeActivity, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                        }
                    } else {
                        Toast.makeText(this@HomeActivity, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else if (v === binding.clWatchAd) {
            // Goes straight to showRewardAd, which decides between showing, waiting and loading.
            ClickFeedback.animateClick(binding.clWatchAd, this, object : Callback {
                override fun call(vararg parameters: Any?) {
                    exitPending = false
                    Analytics.logEvent("watchRewardAdClickedNew", "watchRewardAdClicked", "watchRewardAdClicked", "watchRewardAdClicked")
                    showRewardAd()
                }
            })
        }
    }

    /**
     * Chains multi-step flows by request code, and the order of the branches matters. Codes 101
     * and 102 are matched first, and a 9006 result other than RESULT_OK falls through. A
     * resultCode of 103 from any remaining request then refreshes the user before the room
     * branches are checked, so 9001, 9002 or 9003 returning 103 never opens a game. super is
     * called last for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity)
                        .getSelectOpponentsIntent(GameVariant.selectedGameVariant().id()),
                    9001
                )
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity)
                        .getQuickMatchRoomIntent(GameVariant.selectedGameVariant().id()),
                    9002
                )
            }
        } else if (requestCode == 9006 && resultCode == RESULT_OK) {
            // The sign-in started by openProfileEdit returns here, and the profile card switches
            // from the guest view to the signed-in user.
            updateUserInfo()
        } else if (resultCode == 103) {
            // The profile editor's request code 9009 has no branch of its own, so its result
            // refreshes the card only through this check.
            updateUserInfo()
        } else if (requestCode == 9001 ||
            requestCode == 9002 ||
            requestCode == 9003
        ) {
            // An OK result must carry a non-null intent, because it is dereferenced with !!;
            // without match_room_id nothing happens. The variant id is applied only when valueOf
            // recognises it, so an unknown id keeps the current selection.
            if (resultCode == RESULT_OK && intent!!.hasExtra("match_room_id")) {
                if (intent.hasExtra("match_game_variant")) {
                    val id = intent.getIntExtra("match_game_variant", GameVariant.VARIANT_ONE.id())
                    val gameVariant = GameVariant.valueOf(id)
                    if (gameVariant != null) {
                        GameVariant.setSelectedGameVariant(gameVariant)
                    }
                }
                // All extras from the selection screen are forwarded to the online game screen; a
                // null bundle is replaced by an empty one.
                val waitingRoomIntent = Intent(this@HomeActivity, OnlineGamePlayActivity::class.java).apply {
                    putExtras(intent.extras ?: Bundle())
                }
                startActivityForResult(waitingRoomIntent, 9007)
            }
        } else if (requestCode == 9007) {
            // The online game screen signals a play-again request with result code 104, which the
            // SDK resolves for the currently selected variant.
            if (resultCode == 104) {
                SelriVioSDK.getInstance().multiplayerClient(this@HomeActivity).resolvePlayAgainRequest(intent, GameVariant.selectedGameVariant().id())
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Back presses are ignored while an ad is showing, and an open popup is closed first.
     * Otherwise two consecutive presses are needed to exit, with a toast after the first.
     */
    override fun onBackPressed() {
        if (isAdShowing()) return

        if (binding.popupView.visibility == View.VISIBLE) {
            hidePopup()
        } else {
            if (exitPending) {
                Analytics.logEvent("ExitConfirmClick", "ExitConfirmClick", "ExitConfirmClick", "ExitConfirmClick")
                // The application's reference to this screen is cleared before the activity
                // finishes.
                SelriVioApplication.instance.setHomeActivity(null)
                super.onBackPressed()
            } else {
                exitPending = true
                Toast.makeText(this, resources.getString(StringRes.exitConfirmMessage), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Requests POST_NOTIFICATIONS through the launcher only when PermissionUtils reports it
     * missing, and returns whether a request was launched.
     */
    private fun requestNotificationPermission(): Boolean {
        if (!PermissionUtils.isNotificationPermissionGranted()) {
            Analytics.logEvent("NotificationPermission", "NotificationPermission_Requesting", "NotificationPermission_Requesting", "NotificationPermission_Requesting")
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return true
        }
        return false
    }

    /**
     * Shows either the signed-in player (name, optional score, badge, avatar) or the guest
     * defaults. The score line is hidden whenever no leaderboard data is available.
     */
    private fun updateUserInfo() {
        val user = SelriVioSDK.getInstance().user
        if (user != null) {
            binding.tvPlayerName.text = user.playerName
            // Example: a score of 1200 is shown as the score prefix string, a space, then 1200.
            val rankData = SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardData(true)
            if (rankData != null) {
                binding.tvPlayerScore.text = resources.getString(StringRes.scorePrefix) + " "  + rankData.score
                binding.tvPlayerScore.visibility = View.VISIBLE
            } else {
                binding.tvPlayerScore.visibility = View.GONE
            }
            binding.signedInBadge.visibility = View.VISIBLE
            SDKUiUtils.loadUserImage(binding.ivUserImage, this, user)
        } else {
            binding.ivUserImage.setImageDrawable(resources.getDrawable(R.drawable.user))
            binding.signedInBadge.visibility = View.GONE
            binding.tvPlayerName.text = resources.getString(StringRes.guestName)
            binding.tvPlayerScore.visibility = View.GONE
        }
    }

    /**
     * Without a user, the sign-in screen opens with 9006 and no connectivity check. With a user,
     * the profile editor opens with 9009 only when online, and it counts as an online action for
     * the first-time event.
     */
    private fun openProfileEdit() {
        val user = SelriVioSDK.getInstance().user
        if (user == null) {
            Analytics.logEvent("HomeLoginClicked", "HomeLoginClicked", "HomeLoginClicked", "HomeLoginClicked")
            val signInIntent = SelriVioSDK.getInstance().userClient(this).signInIntent
            startActivityForResult(signInIntent, 9006)
        } else {
            if (NetworkUtils.isNetworkConnected(this)) {
                val intent = SelriVioSDK.getInstance().userClient(this@HomeActivity).profileEditIntent
                startActivityForResult(intent, 9009)
                Analytics.logEvent("OnlineProfileEditClick", "OnlineProfileEditClick", "OnlineProfileEditClick", "OnlineProfileEditClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                    Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Edit", "Edit")
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The ad manager is released, with true passed through, before super.onDestroy runs.
     */
    override fun onDestroy() {
        adManager.release(true)
        super.onDestroy()
    }

    /**
     * Stops the countdown so it does not tick while paused; countDownTimer itself is not cleared
     * here.
     */
    override fun onPause() {
        countDownTimer?.cancel()
        super.onPause()
    }

    override fun iamLoadRewardAd() {
    }

    /**
     * This method only ever hides. Once the app is ad-free, the banner, the remove-ads button and
     * the rewards entry disappear, and nothing here shows them again.
     */
    override fun onDataRefreshed() {
        if (AdGate.isAdFree()) {
            binding.bannerAdContainer.visibility = View.GONE
            binding.clRemoveAds.visibility = View.GONE
            binding.clUndo.visibility = View.GONE
        }
    }

    /**
     * Closing the store view dismisses the overlay with reward false.
     */
    override fun iamClose() {
        dismissPopup(false)
    }

    override fun notPermanentUser() {
    }

    /**
     * Supplies the app-open loader view from the included layout.
     */
    override fun getAppOpenAdView(): View? = binding.appopenAdLoader.appopenAdLoaderView

    /**
     * Cancels and drops the countdown before hiding popupView, so the rewards timer never outlives
     * its popup. Close buttons use this, and every show method calls it before building a new
     * popup.
     */
    internal fun hidePopup() {
        countDownTimer?.cancel()
        countDownTimer = null
        LorneZoManager.hidePopup(binding.popupView)
    }

    // Both popups live in popupView, so hiding either hides it.
    fun setPopupVisible(visible: Boolean) {
        // Only false has an effect; passing true does nothing, because showing is done by the
        // individual show methods.
        if (!visible) hidePopup()
    }

    /**
     * Delegates so that the reward popup shares the same hide path.
     */
    fun setRewardPopupVisible(visible: Boolean) = setPopupVisible(visible)

    /**
     * Works like hidePopup but passes the reward flag to LorneZoManager; every caller in this
     * class passes false.
     */
    private fun dismissPopup(reward: Boolean) {
        countDownTimer?.cancel()
        countDownTimer = null
        LorneZoManager.hidePopup(binding.popupView, reward)
    }

    /**
     * The overlay's visibility is the one test of whether a popup is open; the rewarded-ad
     * listener uses it to decide whether the user is still waiting.
     */
    private fun isPopupVisible(): Boolean {
        return binding.popupView.visibility == View.VISIBLE
    }

    /**
     * Shows at most one popup per call, in priority order. On the first resume it tries the ad
     * popup, then the more-games popup; on any resume it tries the AdGate popup, then
     * LorneZoManager's popup shown when needed. Each show call returns whether it displayed
     * something, and the first true ends the chain.
     */
    private fun showNextPopup(firstTime: Boolean) {
        // A popup that is already visible is never replaced.
        if (binding.popupView.visibility == View.VISIBLE) return
        // The callback treats a missing argument or status 0 as a request to close. Example:
        // call() or call(0) hides the popup, while call(1) leaves it open.
        val hidePopupCallback = object : Callback {
            override fun call(vararg params: Any?) {
                val status = if (params.isNotEmpty()) params[0] as Int else 0
                if (status == 0) {
                    hidePopup()
                }
            }
        }

        // Cleared before trying the candidates, so none of them lands on leftover views or a
        // running countdown.
        hidePopup()
        // When firstTime is false, && short-circuits, so showAdPopup and showMoreGamesPopup are
        // not called at all.
        if (firstTime && adManager.showAdPopup(this, binding.popupView, object : DismissListener {
                override fun onDismiss() {
                    dismissPopup(false)
                }
            }, "Home")) {
            // Ad popup shown
        } else if (firstTime && LorneZoManager.showMoreGamesPopup(this, binding.popupView, hidePopupCallback)) {
            // More games popup shown
        } else if (AdGate.tryShowPopup(this, binding.popupView, this, "HomePopup")) {
            // Popup shown
        } else if (LorneZoManager.showLorneZoIfNeeded(this, binding.popupView, hidePopupCallback)) {
            // Popup shown
        } else {
            // No candidate showed anything, so the overlay stays hidden.
            return
        }
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Shows the banner, preloads a rewarded ad only below the remote points threshold, and offers
     * an interstitial. It runs at creation and again whenever the popup manager reports isStart.
     */
    private fun loadAds() {
        adManager.showBanner(this, binding.bannerAdContainer)
        // Same threshold rule as in onResume: for example, points 49 against a limit of 50 loads,
        // and 50 does not.
        if (AgentSettings.getRewardPoints(this) < RemoteConfigHelper.maxRewardPointsForHomeLoad) {
            adManager.loadAd(this)
        }
        adManager.maybeShowInterstitial(this, PreferenceStore.getLong(this, "PREF_GAME_PLAY_COUNT"))
    }

    /**
     * Recolours the home layout from the selected theme. It runs at creation and after each theme
     * change in the themes popup, so any themed view must be set here to follow a switch.
     */
    private fun applyTheme() {
        val appTheme: AppTheme = AppTheme.getSelectedThemeOrDefault()
        binding.clRoot.setBackground(resources.getDrawable(appTheme.primaryShareBg))
        binding.accentColorView.setBackgroundColor(resources.getColor(appTheme.secondaryTextColor))

        binding.hintBgSecond.setBackground(resources.getDrawable(appTheme.hintColor))
        binding.hintBgFirst.setBackground(resources.getDrawable(appTheme.hintColor))
        binding.hintBgFourth.setBackground(resources.getDrawable(appTheme.hintColor))
        binding.hintBgThird.setBackground(resources.getDrawable(appTheme.hintColor))
        binding.buttonBgThird.setBackground(resources.getDrawable(appTheme.primaryButtonBg))
        binding.buttonBgFifth.setBackground(resources.getDrawable(appTheme.primaryButtonBg))
        binding.buttonBgFourth.setBackground(resources.getDrawable(appTheme.primaryButtonBg))
        binding.buttonBgSecond.setBackground(resources.getDrawable(appTheme.primaryButtonBg))
        binding.buttonBgFirst.setBackground(resources.getDrawable(appTheme.primaryButtonBg))

        binding.ivCardThird.setImageDrawable(resources.getDrawable(appTheme.defaultBg))
        binding.ivCardFifth.setImageDrawable(resources.getDrawable(appTheme.defaultBg))
        binding.ivCardFourth.setImageDrawable(resources.getDrawable(appTheme.defaultBg))
        binding.ivCardSecond.setImageDrawable(resources.getDrawable(appTheme.defaultBg))
        binding.ivCardFirst.setImageDrawable(resources.getDrawable(appTheme.defaultBg))
        binding.cardThird.setBackground(resources.getDrawable(appTheme.cardFg))
        binding.cardFifth.setBackground(resources.getDrawable(appTheme.cardFg))
        binding.cardFourth.setBackground(resources.getDrawable(appTheme.cardFg))
        binding.cardSecond.setBackground(resources.getDrawable(appTheme.cardFg))
        binding.cardFirst.setBackground(resources.getDrawable(appTheme.cardFg))
        binding.popupView.setBackgroundColor(resources.getColor(appTheme.overlayColor))
        binding.clMatchHistory.setBackground(resources.getDrawable(appTheme.defaultBg))
        binding.clWatchAd.setBackground(resources.getDrawable(appTheme.defaultBg))
        binding.panelFirst.setBackground(resources.getDrawable(appTheme.gridItemFg))
        binding.panelSecond.setBackground(resources.getDrawable(appTheme.gridItemFg))
    }

    /**
     * Colours the popup frame and title from the given theme and marks the matching option. The
     * selected option gets that theme's defaultBg and a visible check image, while the other
     * option uses its own theme's noteColor with its check hidden. Any other theme changes only
     * the frame and title.
     */
    private fun applyThemeToPopup(appTheme: AppTheme, themesPopupBinding: ThemesPopupBinding) {
        themesPopupBinding.themesBackground.background = resources.getDrawable(appTheme.defaultBg)
        themesPopupBinding.themesFrame.background = resources.getDrawable(appTheme.gridItemFg)
        themesPopupBinding.tvThemesTitle.setTextColor(resources.getColor(appTheme.titleColor))
        when (appTheme) {
            AppTheme.THEME_1 -> {
                themesPopupBinding.themeOneOption.background = resources.getDrawable(appTheme.defaultBg)
                themesPopupBinding.themeTwoOption.background = resources.getDrawable(AppTheme.THEME_2.noteColor)
                themesPopupBinding.ivThemeOneSelected.setImageDrawable(resources.getDrawable(appTheme.waitingRoomBg))
                themesPopupBinding.ivThemeOneSelected.visibility = View.VISIBLE
                themesPopupBinding.ivThemeTwoSelected.visibility = View.INVISIBLE
            }
            AppTheme.THEME_2 -> {
                themesPopupBinding.themeOneOption.background = resources.getDrawable(AppTheme.THEME_1.noteColor)
                themesPopupBinding.themeTwoOption.background = resources.getDrawable(appTheme.defaultBg)
                themesPopupBinding.ivThemeTwoSelected.setImageDrawable(resources.getDrawable(appTheme.waitingRoomBg))
                themesPopupBinding.ivThemeOneSelected.visibility = View.INVISIBLE
                themesPopupBinding.ivThemeTwoSelected.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Ticks once per second for the given duration. It is a nested, non-inner class, so it holds
     * no reference to HomeActivity.
     */
    private class CountdownDisplayTimer(millisInFuture: Long, binding: ResumePopupBinding) :
        CountDownTimer(millisInFuture, 1000) {
        /**
         * Keeps only the text view, not the whole binding.
         */
        var timeView: TextView

        init {
            timeView = binding.tvNextRewardTime
        }

        /**
         * Example: 50,399,000 ms left is 50,399 seconds, shown as 13:59:59. This popup starts a
         * countdown only for at most one day, so the hours field stays within two digits.
         */
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            timeView.text = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
        }

        /**
         * Clears the label when time runs out, or right at start when the duration is not
         * positive.
         */
        override fun onFinish() {
            timeView.text = ""
        }
    }
}
