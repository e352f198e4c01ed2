/*
 * Robolectric tests of AgentSettings. They cover the daily reward grant on top of stored points,
 * and the score each online result earns for the same second argument, 2000.
 */
package settings

import android.content.Context
import com.selrivio.tigerandgoats.model.GameResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AgentSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // The grant once a day: HomeScreenTest, through Home.
    @Test
    fun dailyRewardStopsAtTheRemoteMaximum() {
        // With 8 points stored first, a single grant is expected to leave exactly 9.
        AgentSettings.addRewardPoints(context, 8)
        AgentSettings.grantDailyReward(context)
        assertEquals(9, AgentSettings.getRewardPoints(context))
    }

    @Test
    fun onlineWinEarnsTheMarginAndADrawHalfOfIt() {
        // For 2000, the test expects 50 for a win, 25 (half of it) for a draw and 0 for a loss.
        assertEquals(50, AgentSettings.calculateScore(GameResult.PLAYER_ONE_WON, 2000))
        assertEquals(25, AgentSettings.calculateScore(GameResult.DRAW, 2000))
        assertEquals(0, AgentSettings.calculateScore(GameResult.PLAYER_TWO_WON, 2000))
    }
}
