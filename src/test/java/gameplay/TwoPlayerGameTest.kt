package gameplay

import android.view.MotionEvent
import app.game.board.BoardView
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.view.activity.MultiPlayerGamePlayActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TwoPlayerGameTest {

    /** On the 10-point board: a goat is placed by touch, then the tiger jumps it by touch. */
    @Test
    fun sidesAlternateByTouchUpToACapture() {
        GameVariant.setSelectedGameVariant(GameVariant.VARIANT_THREE)
        val activity = Robolectric.buildActivity(MultiPlayerGamePlayActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val game = activity.gameState!!
        val host = activity.binding.boardView
        val board = (0 until host.childCount).map { host.getChildAt(it) }.first { it is BoardView }
        fun tap(point: Int) {
            val p = game.getPoint(point)
            board.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, p.x, p.y, 0))
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        }

        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        tap(0) // the tiger's point: no goat can be placed there
        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        tap(1) // goat placed below the tiger
        assertFalse(game.isCaptured(1))
        assertEquals(Player.PLAYER_TWO, game.activePlayer.position)
        tap(0) // select the tiger
        tap(4) // jump over the goat at 1
        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        assertTrue(game.isCaptured(0) && game.isCaptured(1) && !game.isCaptured(4))
        assertTrue(activity.binding.countTextTwo.text.toString().endsWith("1/2"))
    }
}
