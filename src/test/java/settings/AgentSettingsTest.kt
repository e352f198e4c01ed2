package settings

import android.content.Context
import com.selrivio.tigerandgoats.model.GameResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class AgentSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun dailyRewardIsGrantedOncePer24HoursAndItsTimeWritten() {
        AgentSettings.initialize(context)
        assertEquals(3, AgentSettings.getRewardPoints(context))
        val grantedAt = PreferenceStore.getLong(context, "PREF_REWARD_POINTS_ADD_TIME")
        assertTrue(System.currentTimeMillis() - grantedAt in 0..60_000)

        AgentSettings.initialize(context)
        assertEquals(3, AgentSettings.getRewardPoints(context))

        PreferenceStore.putLong(context, "PREF_REWARD_POINTS_ADD_TIME", grantedAt - day)
        AgentSettings.initialize(context)
        assertEquals(6, AgentSettings.getRewardPoints(context))
    }

    @Test
    fun dailyRewardStopsAtTheRemoteMaximum() {
        AgentSettings.addRewardPoints(context, 8)
        AgentSettings.initialize(context)
        assertEquals(9, AgentSettings.getRewardPoints(context))
    }

    @Test
    fun onlineWinEarnsTheMarginAndADrawHalfOfIt() {
        assertEquals(50, AgentSettings.calculateScore(GameResult.PLAYER_ONE_WON, 2000))
        assertEquals(25, AgentSettings.calculateScore(GameResult.DRAW, 2000))
        assertEquals(0, AgentSettings.calculateScore(GameResult.PLAYER_TWO_WON, 2000))
    }
}
