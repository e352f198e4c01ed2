/*
 * Drives the launcher splash, link handling, the SDK's push callback, the app-open ad and the
 * banner containers through Robolectric activity controllers, then checks what each screen shows
 * or starts. Some state outlives a single test: AdManager's fields, the ProcessLifecycleOwner
 * counters, the androidx.startup singleton and the store's public key. That state is reset around
 * or inside the tests, so each begins like a fresh launch. Time moves by idling the main looper in
 * steps, with short real sleeps so background work can post back. The helpers chain together:
 * splash builds LauncherActivity, openLink follows it into HomeActivity, and answerSdkScreen plays
 * the SDK matchmaking screen's reply back into Home.
 */
package com.selrivio.tigerandgoats

import ads.appopen.AdManager
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.SignedRemoveAdsPurchase
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.game.InProcessRoom
import com.selrivio.sdk.ui.MatchmakingActivity
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.view.activity.DifficultySelectionActivity
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.selrivio.tigerandgoats.view.activity.HowToPlayActivity
import com.selrivio.tigerandgoats.view.activity.LauncherActivity
import com.selrivio.tigerandgoats.view.activity.MultiPlayerGamePlayActivity
import com.selrivio.tigerandgoats.view.activity.OnlineGamePlayActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import settings.AgentSettings

/** Splash, deep links, the chase-back push, the app-open ad and banners, as a new user meets them. */
@RunWith(RobolectricTestRunner::class)
class SplashAndDeepLinkTest {
    /**
     * The Robolectric application is the context whose system-service shadows and stored settings
     * the tests set, read and clear.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshStart() {
        // Granted up front so that posting notifications is not refused in the chase-back test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // AdManager is an object kept between tests: only this test's application listens, no ad is loaded.
        AdManager.javaClass.declaredFields.forEach { f ->
            f.isAccessible = true
            // retainAll keeps only entries equal to the last one, so an empty list makes last()
            // throw; the three flags are cleared and other fields are left untouched.
            when (f.name) {
                "listeners" -> (f.get(AdManager) as MutableList<*>).run { retainAll(listOf(last())) }
                "loaded", "loading", "showing" -> f.setBoolean(AdManager, false)
            }
        }
    }

    @After
    fun dropTestKey() {
        // base64PublicKey is a static field, so nulling it after every test keeps a key set in one
        // test out of the next.
        IAMSecurityUtils.base64PublicKey = null
    }

    /** Time passes in 50 ms steps, with a little real time for the pool threads. */
    private fun idle(millis: Long) = repeat((millis / 50).toInt()) {
        // The real sleep comes first so pool threads can post their results before the looper runs
        // them.
        Thread.sleep(2)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }

    /**
     * taskRoot false mimics a launcher tap that reaches an already running task.
     */
    private fun splash(intent: Intent, taskRoot: Boolean = true): LauncherActivity {
        val controller = Robolectric.buildActivity(LauncherActivity::class.java, intent)
        shadowOf(controller.get()).setIsTaskRoot(taskRoot)
        // As on Android, a screen finished in onCreate goes no further.
        controller.create()
        // visible() attaches the window, so findViewById and the visibility checks below see the
        // screen as displayed.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    @Test
    fun launcherTapOnARunningTaskOnlyClosesAndTheSplashShowsProgressAndTheMaintenanceNoteOnlyForTheTwoCountryCodes() {
        // The application started the SDK, the market and the remote config with its defaults.
        assertTrue(SelriVioSDK.getInstance().client != null && SelriVioIAMSDK.getInstance() != null && RemoteConfigHelper.canShowAppOpenAd)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // A splash that is not the task root is expected to be finishing right after create.
        val tap = splash(launch, taskRoot = false)
        assertTrue(tap.isFinishing)
        // Even after 3.5 s nothing is started, so the splash's timed move on never runs for such a
        // tap.
        idle(3500)
        assertNull(shadowOf(tap).nextStartedActivity)

        // Each pair holds an operator code and the visibility expected for maintenanceView; the
        // operator is set before a new splash is built for it.
        for ((operator, shown) in listOf("40410" to View.VISIBLE, "40520" to View.VISIBLE, "310260" to View.INVISIBLE)) {
            telephony.setNetworkOperator(operator)
            assertEquals(operator, shown, splash(launch).findViewById<View>(R.id.maintenanceView)!!.visibility)
        }
        val running = splash(launch)
        // After 600 ms the bar is expected between 15 and 25, which pins how fast the splash fills
        // it.
        idle(600)
        assertTrue(running.findViewById<ProgressBar>(R.id.progressBar)!!.progress in 15..25)
    }

    /** Opens the app's link on the splash; returns the Home the splash opens. */
    private fun openLink(path: String): HomeActivity {
        // The path is appended to the link's host, so an empty path opens the bare host.
        val splash = splash(Intent(Intent.ACTION_VIEW, Uri.parse("https://share.boardstudio.example$path")))
        idle(200)
        // Within 200 ms the splash must have finished and started Home, and that intent is passed
        // on unchanged, extras included.
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        // setup() runs create through resume, which is where Home acts on the link it was given.
        return Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
    }

    /**
     * generateSequence pops started-for-result requests until none are left, so a call consumes
     * the whole queue; only MatchmakingActivity requests are returned.
     */
    private fun sdkScreensOpened(home: HomeActivity) = generateSequence { shadowOf(home).nextStartedActivityForResult }
        .filter { it.intent.component?.className == MatchmakingActivity::class.java.name }.toList()

    /** The SDK screen Home opened for a result answers; returns the screen Home starts then. */
    private fun answerSdkScreen(home: HomeActivity, kind: String): Intent {
        // single() fails unless Home opened exactly one matchmaking screen; other queued requests
        // are drained and dropped.
        val request = sdkScreensOpened(home).single()
        assertEquals(9003, request.requestCode)
        // The sdk_matchmaking extra names the mode Home asked the SDK screen for.
        assertEquals(kind, request.intent.getStringExtra("sdk_matchmaking"))
        // The SDK screen is really built from Home's intent, so its own result code and data are
        // fed back through receiveResult, as onActivityResult would receive them.
        val sdkScreen = Robolectric.buildActivity(MatchmakingActivity::class.java, request.intent).setup().get()
        shadowOf(home).receiveResult(request.intent, shadowOf(sdkScreen).resultCode, shadowOf(sdkScreen).resultIntent)
        // Home's next start is looked up by request code 9007; first() throws if Home started
        // nothing after the reply.
        return generateSequence { shadowOf(home).nextStartedActivityForResult }.first { it.requestCode == 9007 }.intent
    }

    @Test
    fun eachLinkOpensHomeWithItsAction() {
        val fromInbox = answerSdkScreen(openLink("/onlineinvite"), MatchmakingActivity.INVITATION_INBOX)
        assertEquals(OnlineGamePlayActivity::class.java.name, fromInbox.component?.className)

        // The rid query value must reach the game screen as the match_room_id extra.
        val joined = answerSdkScreen(openLink("/join?rid=ROOM"), MatchmakingActivity.JOIN_ROOM)
        assertEquals(OnlineGamePlayActivity::class.java.name, joined.component?.className)
        assertEquals("ROOM", joined.getStringExtra("match_room_id"))

        // Paths that are neither invite nor join links, including a query key with no value and an
        // empty path, must open Home without any matchmaking screen.
        for (path in listOf("/dashboard", "/share/x?ref", "")) {
            assertTrue(path, sdkScreensOpened(openLink(path)).isEmpty())
        }
    }

    /**
     * The payload's extra field is itself a JSON string, hence the escaped quotes inside it.
     */
    private fun chaseBack() =
        """{"title":"Come back","body":"The tigers wait","summary":"","minAppVersion":0,"maxAppVersion":1000,
           "type":1,"priority":0,"primaryCTA":"","extra":"{\"cutOffTime\":86400}"}"""

    @Test
    fun chaseBackPushFromTheSdkOpensHomeButNotAfterAnOnlineGameEnds() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A game on room R1 with variant 2 gives the app a recent last-played time.
        Robolectric.buildActivity(OnlineGamePlayActivity::class.java,
            Intent().putExtra("match_room_id", "R1").putExtra("match_game_variant", 2)).setup()
        idle(4500)
        // After the loading and toss delays, losing the network ends the game.
        InProcessRoom.get("R1").networkLost()
        idle(500)
        assertTrue(AgentSettings.getLastPlayedTime(app) > 0)
        SelriVioSDK.getInstance().callback.handleFirebasePushNotification("t", chaseBack())
        // With a game just played, the push posts nothing.
        assertEquals(0, notifications.allNotifications.size)

        // Once user data is cleared, the same push posts exactly one notification; single() fails
        // on none or several.
        AgentSettings.clearUserData(app)
        SelriVioSDK.getInstance().callback.handleFirebasePushNotification("t", chaseBack())
        // savedIntent is the intent the notification's PendingIntent would start.
        val opens = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun appOpenAdCoversHomeWhenTheAppReturnsToTheForegroundAndClosesBackToHome() {
        // The process's lifecycle and androidx.startup are kept between tests too: they start as in a new process.
        val process = ProcessLifecycleOwner.get()
        (process.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
        // Nulling the singleton makes setupContentProvider build a new AppInitializer and run the
        // initializers again instead of reusing the earlier one.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selrivio.tigerandgoats.androidx-startup")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        idle(3500)
        val loader = home.getAppOpenAdView()!!
        // The first start shows no ad: the loader stays GONE after 3.5 s.
        assertEquals(View.GONE, loader.visibility)

        // A second in the background, then a return to the foreground, is what brings the ad up.
        controller.pause().stop()
        idle(1000)
        controller.restart().start().resume()
        idle(100)
        // Within 100 ms of resuming the ad is showing with its loader visible; 3 s later both are
        // gone and Home is still open.
        assertTrue(home.isAdShowing())
        assertEquals(View.VISIBLE, loader.visibility)
        idle(3000)
        assertFalse(home.isAdShowing())
        assertEquals(View.GONE, loader.visibility)
        assertFalse(home.isFinishing)
    }

    /**
     * Four screens are built fresh on each call, so the banner state is read as each screen sets
     * it up at that moment.
     */
    private fun banners(): List<ViewGroup> {
        val screens = listOf(HomeActivity::class.java, HowToPlayActivity::class.java,
            DifficultySelectionActivity::class.java, MultiPlayerGamePlayActivity::class.java)
        return screens.map { Robolectric.buildActivity(it as Class<out Activity>).setup().get().findViewById<ViewGroup>(R.id.bannerAdContainer)!! }
    }

    @Test
    fun bannersShowOnEveryScreenUntilRemoveAdsIsBought() {
        // Before a purchase, each container is visible and holds exactly one child view.
        banners().forEach { assertTrue(it.visibility == View.VISIBLE && it.childCount == 1) }

        // awaitUntil is passed as deliver's way of waiting; the purchase then has to show in the
        // market SDK.
        SignedRemoveAdsPurchase.deliver("t1", ::awaitUntil)
        awaitUntil { SelriVioIAMSDK.getInstance()!!.isRemoveAdsPurchased() }

        // Screens built after the purchase hide their containers and leave them empty.
        banners().forEach { assertTrue(it.visibility == View.GONE && it.childCount == 0) }
    }

    /**
     * Up to 3000 rounds: idle the main looper, check, then sleep 5 ms, about 15 s of real time
     * before the AssertionError.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }
}
