package ads

import ads.rewarded.RewardedAdListener
import ads.rewarded.RewardedAdService
import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedAdFlowTest {
    private val events = mutableListOf<String>()
    private val listener = object : RewardedAdListener {
        override fun onRewardedAdLoaded() { events.add("loaded") }
        override fun onUserEarnedReward() { events.add("reward") }
        override fun onAdFailedToLoad(error: String) { events.add("loadFailed:$error") }
        override fun onAdFailedToShow(error: String) { events.add("showFailed:$error") }
        override fun onAdDismissed() { events.add("dismissed") }
    }

    @Test
    fun loadedAdShowsThenReportsRewardThenDismissal() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = RewardedAdService.create(activity, listener)
        assertTrue(ad.isLoading())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded"), events)
        assertTrue(ad.isLoaded())

        ad.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "reward", "dismissed"), events)
        // One ad shows once; load brings the next one.
        assertFalse(ad.isLoaded())
        ad.load(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("loaded", events.last())
    }
}
