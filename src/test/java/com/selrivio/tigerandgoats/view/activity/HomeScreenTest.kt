/*
 * Exercises HomeActivity's popups and buttons, plus the difficulty and how-to-play screens,
 * through Robolectric, checking views, toasts, started intents and PreferenceStore values. Each
 * test builds a new Home with startHome, which runs setup and idles 400 ms so work posted on start
 * settles; tap idles the same way after every click. Home's popups render into the single
 * binding.popupView container, so find looks only inside it. A container that is INVISIBLE or has
 * no children means the popup closed. Stored preferences carry over between Home instances within
 * a test, and the restart and date-driven checks rely on that.
 */
package com.selrivio.tigerandgoats.view.activity

import ads.AdGate
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.resource.DrawableRes
import app.theme.AppTheme
import app.util.FeedbackPlayer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.inappmarket.SignedRemoveAdsPurchase
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.sdk.ui.MatchmakingActivity
import com.selrivio.sdk.ui.SdkScreenActivity
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigDefaults
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.SoundType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import settings.AgentSettings

/** Home's buttons and popups, the difficulty and how-to-play screens, tried as a new user would. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @Before
    fun startup() {
        // The androidx.startup provider is run before each test so the app's initializers run for
        // this test's application.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selrivio.tigerandgoats.androidx-startup")
    }

    /**
     * 400 ms by default, enough for the posted work the checks below wait on.
     */
    private fun idle(ms: Long = 400) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun startHome(): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    private fun popup(home: HomeActivity) = home.binding.popupView

    /**
     * Looks only inside the popup container; !! turns a missing id into an immediate failure.
     */
    private fun <T : View> HomeActivity.find(id: Int): T = popup(this).findViewById<T>(id)!!

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Null when no toast has been shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * createdFromResId gives the resource id a drawable was loaded from, so icons are compared by
     * DrawableRes constants.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun settingsPopupSwitchesPersistGovernFeedbackAndCloses() {
        val players = AtomicInteger()
        // Every data source ShadowMediaPlayer is asked about adds one to players, so the count
        // tells how many sounds were prepared.
        ShadowMediaPlayer.setMediaInfoProvider { players.incrementAndGet(); ShadowMediaPlayer.MediaInfo() }
        val home = startHome().get()
        tap(home.binding.ivSettings)
        val sound = home.find<ImageView>(R.id.ivSoundToggle)
        val vibration = home.find<ImageView>(R.id.ivVibrationToggle)
        assertEquals(DrawableRes.ic_sound_on, iconOf(sound))
        // With no consent stored, the revoke link is hidden.
        assertEquals(View.GONE, home.find<View>(R.id.tvRevokeConsent).visibility)
        tap(sound)
        tap(vibration)
        assertEquals(DrawableRes.ic_sound_off, iconOf(sound))
        assertEquals(DrawableRes.ic_vibrator_off, iconOf(vibration))
        val vibrator = shadowOf(home.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // FeedbackPlayer is called directly with both switches off; the 100 ms sleep gives any
        // background sound work time to run before checking that nothing vibrated or played.
        FeedbackPlayer.vibrate(home)
        FeedbackPlayer.playSound(home, SoundType.MOVE)
        Thread.sleep(100)
        assertFalse(vibrator.isVibrating)
        assertEquals(0, players.get())

        tap(home.find(R.id.tvPrivacyPolicy))
        val browser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The privacy link is expected to open with a plain http scheme.
        assertEquals("http", browser.data?.scheme)
        tap(home.find(R.id.btnSettingClose))
        // Closing removes the popup's child views rather than only hiding them.
        assertEquals(0, popup(home).childCount)

        // A restart keeps both switches off; the consent given earlier may be revoked.
        PreferenceStore.setBoolean(home, "pref_ad_consent_given", true)
        // A new Home reads both switches back from storage.
        val again = startHome().get()
        tap(again.binding.ivSettings)
        assertEquals(DrawableRes.ic_sound_off, iconOf(again.find(R.id.ivSoundToggle)))
        assertEquals(DrawableRes.ic_vibrator_off, iconOf(again.find(R.id.ivVibrationToggle)))
        // Switching both back on gives feedback at once: the vibrator runs, and the one sound is
        // prepared off the main thread, hence awaitUntil.
        tap(again.find(R.id.ivSoundToggle))
        tap(again.find(R.id.ivVibrationToggle))
        assertTrue(vibrator.isVibrating)
        awaitUntil { players.get() == 1 }
        val revoke = again.find<View>(R.id.tvRevokeConsent)
        assertEquals(View.VISIBLE, revoke.visibility)
        tap(revoke)
        // Revoking clears the stored consent flag and hides the popup.
        assertFalse(PreferenceStore.getBoolean(again, "pref_ad_consent_given"))
        assertEquals(View.INVISIBLE, popup(again).visibility)
    }

    @Test
    fun themesPopupRestylesHomeAtOnceAndOtherScreensWhenTheyOpen() {
        val home = startHome().get()
        tap(home.binding.clTheme)
        tap(home.find(R.id.themeTwoOption))
        // The choice is kept globally, and Home repaints its accent view right away with THEME_2's
        // secondaryTextColor.
        assertEquals(AppTheme.THEME_2, AppTheme.getSelectedTheme())
        val accent = home.binding.accentColorView.background as ColorDrawable
        assertEquals(home.resources.getColor(AppTheme.THEME_2.secondaryTextColor), accent.color)
        assertEquals(View.VISIBLE, home.find<View>(R.id.ivThemeTwoSelected).visibility)

        // A screen created later takes its title colour from the selected theme.
        val howToPlay = Robolectric.buildActivity(HowToPlayActivity::class.java).setup().get()
        val title = howToPlay.v<TextView>(R.id.titleText)
        assertEquals(home.resources.getColor(AppTheme.THEME_2.titleColor), title.currentTextColor)
    }

    @Test
    fun dailyRewardIsGrantedOncePerDayAndThePopupCountsDownToTheNext() {
        val home = startHome().get()
        val daily = RemoteConfigHelper.getLong("daily_reward_points")
        // Home's first start grants the daily reward: the label equals daily_reward_points and the
        // grant time is stored within the last minute.
        assertEquals(daily.toString(), home.binding.tvRewardPoints.text.toString())
        val grantedAt = PreferenceStore.getLong(home, "PREF_REWARD_POINTS_ADD_TIME")
        assertTrue(System.currentTimeMillis() - grantedAt < 60_000)

        // clUndo opens the rewards popup; the first word of each line is the point amount with a
        // plus sign.
        tap(home.binding.clUndo)
        assertEquals("+$daily", home.find<TextView>(R.id.tvDailyRewardPoints).text.split(" ")[0])
        assertEquals("+" + RemoteConfigHelper.getLong("video_reward_points"), home.find<TextView>(R.id.tvVideoRewardPoints).text.split(" ")[0])
        idle(1100)
        // The countdown runs to 24 h after the grant; for example a grant 30 s ago reads 23:59:30,
        // so any elapsed time under ten minutes matches 23:5x:xx.
        assertTrue(home.find<TextView>(R.id.tvNextRewardTime).text.matches(Regex("23:5\\d:\\d\\d")))
        tap(home.find(R.id.ivRewardsClose))
        assertEquals(View.INVISIBLE, popup(home).visibility)

        // Not again the same day; again once a day has passed.
        assertEquals(daily.toInt(), AgentSettings.getRewardPoints(startHome().get()))
        // Moving the grant time back 25 h makes the next Home grant again, giving twice the daily
        // amount.
        PreferenceStore.putLong(home, "PREF_REWARD_POINTS_ADD_TIME", grantedAt - 25 * 60 * 60 * 1000L)
        assertEquals(2 * daily.toInt(), AgentSettings.getRewardPoints(startHome().get()))
    }

    @Test
    fun watchAdPlaysTheRewardedAdAndAddsThePoints() {
        val home = startHome().get()
        val before = AgentSettings.getRewardPoints(home)
        val video = RemoteConfigHelper.getLong("video_reward_points")
        tap(home.binding.clUndo)
        // The watch-ad link plays the rewarded ad; when it ends, a toast names the points, the
        // label shows the new total and the popup closes.
        tap(home.find(R.id.tvWatchAdCTA))
        idle()
        assertEquals("$video Reward points added", toast())
        assertEquals((before + video).toString(), home.binding.tvRewardPoints.text.toString())
        assertEquals(View.INVISIBLE, popup(home).visibility)
    }

    @Test
    fun rewardedAdThatFailsToLoadClosesTheLoadingPopupWithAMessage() {
        val home = startHome().get()
        val before = AgentSettings.getRewardPoints(home)
        // Without a network the rewarded ad cannot load; clWatchAd on Home itself then gives the
        // network error toast, closes the loading popup and adds no points.
        offline(home)
        tap(home.binding.clWatchAd)
        idle()
        assertEquals(home.getString(R.string.networkErrorMessage), toast())
        assertEquals(View.INVISIBLE, popup(home).visibility)
        assertEquals(before, AgentSettings.getRewardPoints(home))
    }

    private fun offline(context: Context) {
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case; first()
     * throws when nothing matches, so calling textIn also checks that the text is present.
     */
    private fun textIn(group: ViewGroup, text: String): View =
        ArrayList<View>().also { group.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    /**
     * Checks first, then sleeps 5 ms and idles 10 ms, up to 2000 rounds; the last assertTrue
     * reports "timed out".
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(2000) {
            if (condition()) return
            Thread.sleep(5)
            idle(10)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun removeAdsOfferShowsAndBuyingWithoutBillingIsToldAndCreditsNothing() {
        val home = startHome().get()
        tap(home.binding.clRemoveAds)
        assertEquals(View.VISIBLE, popup(home).visibility)
        // Buying with no billing connection gives a toast, no ad-free state and no stored
        // purchase, and the banner stays visible.
        tap(textIn(popup(home), "Buy"))
        awaitUntil { toast() == "The purchase is not available now." }
        assertFalse(AdGate.isAdFree())
        assertTrue(IAMPurchaseDao.getAllPurchases().isEmpty())
        assertEquals(View.VISIBLE, home.binding.bannerAdContainer.visibility)
        tap(textIn(popup(home), "Close"))
        assertEquals(View.INVISIBLE, popup(home).visibility)

        // The same offer also opens from the rewards popup, and textIn fails if its Buy button is
        // missing.
        tap(home.binding.clUndo)
        tap(home.find(R.id.tvRemoveAdsCTA))
        assertEquals(View.VISIBLE, popup(home).visibility)
        textIn(popup(home), "Buy")
    }

    @Test
    fun aVerifiedRemoveAdsPurchaseHidesTheBannerAndTheAdTiles() {
        val home = startHome().get()
        try {
            // Assuming deliver sets the public key, the finally clears it even when the wait times
            // out, so later tests do not verify against it.
            SignedRemoveAdsPurchase.deliver("token-home", ::awaitUntil)
            awaitUntil { home.binding.clRemoveAds.visibility == View.GONE }
        } finally {
            IAMSecurityUtils.base64PublicKey = null
        }
        // After the verified purchase, the banner and the ad tiles are hidden too.
        assertEquals(View.GONE, home.binding.bannerAdContainer.visibility)
        assertEquals(View.GONE, home.binding.clUndo.visibility)
    }

    @Test
    fun rateUsPopupAsksLaterClosesAndRefusesEmptyFeedback() {
        // Rating and sent feedback: RatePopupTest.
        val home = startHome().get()
        tap(home.binding.ivRateUs)
        // Ask-me-later and the close button both hide the popup.
        tap(home.find(R.id.askMeLater))
        assertEquals(View.INVISIBLE, popup(home).visibility)
        tap(home.binding.ivRateUs)
        tap(home.find(R.id.rateClose))
        assertEquals(View.INVISIBLE, popup(home).visibility)

        tap(home.binding.ivRateUs)
        // The nudge opens the feedback form; sending it empty gives the error toast and keeps the
        // popup open.
        tap(home.find(R.id.feedbackNudge))
        tap(home.find(R.id.feedbackSend))
        assertEquals(home.getString(R.string.vRateErrorNoFeedbackText), toast())
        assertEquals(View.VISIBLE, popup(home).visibility)
    }

    @Test
    fun moreGamesAndRatePopupsShowThemselvesByTheirStoredDatesAndCounts() {
        val app = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L
        // A promoted game whose icon is cached, offered to a player who first opened the app 10 minutes ago.
        PreferenceStore.putLong(app, "PREF_FIRST_APP_OPEN_TIME", now - 10 * 60 * 1000L)
        // The cached icon file is named images_ followed by the entry's url.
        app.openFileOutput("images_other_icon.png", 0).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The SDK's defaults are merged with the app's, and the two keys added last override any
        // defaults of the same name, because Kotlin's map plus keeps the right-hand value.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(SDKRemoteConfigHelper.appendRemoteConfigValues(RemoteConfigDefaults.getDefaults()) + mapOf(
            "more_games" to """{"1":{"url":"other_icon.png","packageName":"com.example.other","title":"Other","desc":"Another game","cta":"Install"}}""",
            "more_games_order" to "[1]"))
        assertNotNull(popup(startHome().get()).findViewById(R.id.clMoreGamesRoot))
        // Showing the more-games popup stores a shown time no earlier than the start of the test.
        assertTrue(now <= PreferenceStore.getLong(app, "MORE_GAMES_POPUP_SHOWN_TIME"))

        // Not again within 6 minutes; the rate popup's turn comes once the player has played on 2 days.
        assertEquals(View.INVISIBLE, popup(startHome().get()).visibility)
        PreferenceStore.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // With play days set to 2, the rate popup shows and its display count becomes 1.
        assertNotNull(popup(startHome().get()).findViewById(R.id.clRateRoot))
        assertEquals(1, PreferenceStore.getInt(app, "PREF_RATE_POPUP_DISPLAY_COUNT"))
        // An immediate next start shows nothing; shifting the shown time 3 days back brings the
        // popup again and the count becomes 2.
        assertEquals(View.INVISIBLE, popup(startHome().get()).visibility)
        PreferenceStore.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", now - 3 * day)
        assertNotNull(popup(startHome().get()).findViewById(R.id.clRateRoot))
        assertEquals(2, PreferenceStore.getInt(app, "PREF_RATE_POPUP_DISPLAY_COUNT"))
        // Once rated, not before a week has passed.
        PreferenceStore.setBoolean(app, "PREF_RATE_GIVEN", true)
        PreferenceStore.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", now - 3 * day)
        // Once PREF_RATE_GIVEN is set, a shown time 3 days back is no longer enough.
        assertEquals(View.INVISIBLE, popup(startHome().get()).visibility)
    }

    @Test
    fun moreGamesShareAndHowToPlay() {
        val home = startHome().get()
        tap(home.binding.clMoreGames)
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // More games opens a Play Store developer page.
        assertTrue(store.data.toString().startsWith("https://play.google.com/store/apps/dev"))
        tap(home.binding.ivShare)
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Share sends plain text that contains a web link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://"))

        tap(home.binding.ivHowToPlay)
        val rules = shadowOf(home).nextStartedActivity
        assertEquals(HowToPlayActivity::class.java.name, rules.component?.className)
        // The rules screen is built from the intent Home started, and its exit link finishes it.
        val howToPlay = Robolectric.buildActivity(HowToPlayActivity::class.java, rules).setup().get()
        tap(howToPlay.v<View>(R.id.tvHTPExitCTA))
        assertTrue(howToPlay.isFinishing)
    }

    @Test
    fun networkButtonsOpenTheOnlineScreensOnlyWhenConnected() {
        val home = startHome().get()
        // Drains requests queued at start, such as the permission request, so each tap below reads
        // its own request.
        while (shadowOf(home).nextStartedActivityForResult != null) { /* the notification permission request */ }
        val sdk = MatchmakingActivity::class.java.name
        // linkedMapOf keeps insertion order, so the buttons are tapped in this order, each mapped
        // to the screen class it must start.
        val screens = linkedMapOf(home.binding.clOnline to sdk, home.binding.clPlayWithFriends to DifficultySelectionActivity::class.java.name,
            home.binding.clInvitation to sdk, home.binding.clLeaderboard to SdkScreenActivity::class.java.name,
            home.binding.clMatchHistory to SdkScreenActivity::class.java.name, home.binding.userProfileView to SdkScreenActivity::class.java.name)
        for ((button, screen) in screens) {
            tap(button)
            val started = shadowOf(home).nextStartedActivityForResult
            assertEquals(screen, started.intent.component?.className)
            // Play-with-friends first opens the difficulty screen for a result; an OK reply makes
            // Home open SDK matchmaking next.
            if (button === home.binding.clPlayWithFriends) {
                // The variant chosen, the SDK's opponent selection follows.
                shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null)
                assertEquals(sdk, shadowOf(home).nextStartedActivityForResult.intent.component?.className)
            }
        }

        offline(home)
        // Offline, every button except the profile starts nothing and shows the SDK's no-internet
        // toast.
        for (button in screens.keys - home.binding.userProfileView) {
            // Resetting toasts makes sure the message checked comes from this tap.
            ShadowToast.reset()
            tap(button)
            assertNull(shadowOf(home).nextStartedActivityForResult)
            assertEquals(home.getString(com.selrivio.sdk.R.string.no_internet_message), toast())
        }
    }

    @Test
    fun difficultyScreenOffersTheModesVariantsKeepsChoicesAndShowsStoredCounts() {
        val home = startHome().get()
        val wins = GameVariant.VARIANT_ONE
        // The key is built from the variant's key, the goat id and 3, the same 3 that
        // singlePlayerDifficulty returns after choosing hard below, so 4 is expected in
        // tvHardWinCount.
        PreferenceStore.putInt(home, "PREF_SINGLE_PLAYER_WIN_COUNT${wins.key()}_${PlayerType.GOAT.id()}_3", 4)
        tap(home.binding.clSinglePlayer)
        // The difficulty screen is built from the intent Home started.
        val screen = Robolectric.buildActivity(DifficultySelectionActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        for (id in listOf(R.id.variantOneOption, R.id.variantTwoOption, R.id.variantThreeOption)) {
            assertEquals(View.VISIBLE, screen.v<View>(id).visibility)
        }
        screen.v<View>(R.id.variantOneOption).performClick()
        screen.v<View>(R.id.goatOption).performClick()
        screen.v<View>(R.id.hardOption).performClick()
        assertEquals("4", screen.v<TextView>(R.id.tvHardWinCount).text.toString())
        // The variant, side and difficulty clicked are stored through GameVariant at once.
        assertEquals(GameVariant.VARIANT_ONE, GameVariant.selectedGameVariant())
        assertEquals(PlayerType.GOAT, GameVariant.VARIANT_ONE.playerType())
        assertEquals(3, GameVariant.VARIANT_ONE.singlePlayerDifficulty())

        // Online quick match offers its own variants only, without side or difficulty.
        val online = Intent(home, DifficultySelectionActivity::class.java).putExtra(DifficultySelectionActivity.gameModeExtraKey, 5)
        val onlineScreen = Robolectric.buildActivity(DifficultySelectionActivity::class.java, online).setup().get()
        // In that mode only variant two's option stays visible, and variant one and the difficulty
        // options are gone.
        assertEquals(View.GONE, onlineScreen.v<View>(R.id.variantOneOption).visibility)
        assertEquals(View.VISIBLE, onlineScreen.v<View>(R.id.variantTwoOption).visibility)
        assertEquals(View.GONE, onlineScreen.v<View>(R.id.hardOption).visibility)
    }

    @Test
    fun backClosesAPopupThenAsksOnceThenCloses() {
        val home = startHome().get()
        tap(home.binding.ivSettings)
        // The first back press closes the open popup, the second shows the exit toast, and only
        // the third finishes Home.
        home.onBackPressed()
        idle()
        assertEquals(View.INVISIBLE, popup(home).visibility)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertEquals(home.getString(R.string.exitConfirmMessage), toast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
