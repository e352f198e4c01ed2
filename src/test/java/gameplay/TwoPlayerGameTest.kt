/*
 * Robolectric tests of the two-player game screen, run by synthetic touches rather than by calling
 * game methods. Each test first sets up MultiPlayerGamePlayActivity, either directly or from Home
 * through the difficulty screen, and runs main-looper time before reading gameState. Moves go
 * through tap, which finds the BoardView inside the board host, converts a point index to screen
 * coordinates and then runs looper time, so each assertion sees the turn as it stands after that
 * touch. GameVariant's selected variant is global and is set before any activity is built.
 */
package gameplay

import android.graphics.PixelFormat
import android.view.MotionEvent
import android.view.View
import app.game.board.BoardView
import app.resource.IdRes
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.view.activity.DifficultySelectionActivity
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.selrivio.tigerandgoats.view.activity.MultiPlayerGamePlayActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowLooper
import res.R

@RunWith(RobolectricTestRunner::class)
class TwoPlayerGameTest {

    /** On the 10-point board: a goat is placed by touch, then the tiger jumps it by touch. */
    @Test
    fun sidesAlternateByTouchUpToACapture() {
        // The variant is chosen before the activity is built, so setup creates the 10-point board
        // this test's point numbers refer to.
        GameVariant.setSelectedGameVariant(GameVariant.VARIANT_THREE)
        val activity = Robolectric.buildActivity(MultiPlayerGamePlayActivity::class.java).setup().get()
        // Posted setup work runs here, before gameState is read and force-unwrapped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val game = activity.gameState!!

        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        tap(activity, 0) // the tiger's point: no goat can be placed there
        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        tap(activity, 1) // goat placed below the tiger
        assertFalse(game.isEmptyPoint(1))
        assertEquals(Player.PLAYER_TWO, game.activePlayer.position)
        tap(activity, 0) // select the tiger
        tap(activity, 4) // jump over the goat at 1
        // After the jump the turn has passed back, so a capture does not give the tiger another
        // move.
        assertEquals(Player.PLAYER_ONE, game.activePlayer.position)
        assertTrue(game.isEmptyPoint(0) && game.isEmptyPoint(1) && !game.isEmptyPoint(4))
        // Player two's counter shows one capture out of the two that end the game.
        assertTrue(activity.binding.countTextTwo.text.toString().endsWith("1/2"))
        // The board's surface lets the pieces beneath it show.
        assertEquals(PixelFormat.TRANSPARENT, (boardView(activity).holder as ShadowSurfaceView.FakeSurfaceHolder).requestedFormat)

        // Restart while the pause popup is open replaces it with the quit popup.
        activity.onBackPressed()
        // The onBackPressed call just above has opened the pause popup, so Restart is tested while
        // that popup is still showing.
        activity.binding.ivRestart.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.want_to_quit_this_table), activity.nativeAdBinding!!.tvActionTitle.text)
    }

    /** The goats (player one) shut the tiger in at 7; the result names player one, and Play again starts a new game. */
    @Test
    fun blockedTigerNamesPlayerOneTheWinner() {
        GameVariant.setSelectedGameVariant(GameVariant.VARIANT_THREE)
        val activity = Robolectric.buildActivity(MultiPlayerGamePlayActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // goat 9, tiger 0-1, goat 8, tiger 1-4, goat 1, tiger 4-7, goat 4
        for (point in intArrayOf(9, 0, 1, 8, 1, 4, 1, 4, 7, 4)) tap(activity, point)

        // Traced by the taps above: the tenth tap puts a goat on 4, the tiger at 7 can neither
        // step nor jump, and the result popup becomes the container's first child.
        val result = activity.binding.popupContainer.getChildAt(0)
        assertEquals("Player One Won...", result.findViewById<android.widget.TextView>(R.id.tvResultTitle)!!.text)
        result.findViewById<View>(R.id.tvResultCTA)!!.performClick()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) // the interstitial's time on screen
        assertTrue(activity.isFinishing)
        // Play again finishes this screen and starts a fresh game activity in its place.
        assertEquals(
            MultiPlayerGamePlayActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className
        )
    }

    /** Home, Two players, 10 points: a move each, Pause; Home then offers to resume the same position. */
    @Test
    fun pausedGameResumesFromHome() {
        // The whole Home flow runs here: each screen is built from the intent its predecessor
        // started.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.binding.clMultiPlayer.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val select = Robolectric.buildActivity(
            DifficultySelectionActivity::class.java, shadowOf(home).nextStartedActivity
        ).setup().get()
        select.findViewById<View>(IdRes.variantThreeOption)!!.performClick()
        select.findViewById<View>(IdRes.tvStartGameCTA)!!.performClick()
        // Five seconds cover the interstitial that may show before the game starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val game = Robolectric.buildActivity(
            MultiPlayerGamePlayActivity::class.java, shadowOf(select).nextStartedActivity
        ).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        tap(game, 2) // goat
        tap(game, 0)
        tap(game, 1) // tiger 0-1
        // The clone is a separate array, so this snapshot stays fixed whatever the activity later
        // does to its own tigerPositions.
        val position = game.gameState!!.tigerPositions.clone()

        // Back opens the leave popup, whose Pause button saves the game and finishes the screen.
        game.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        game.nativeAdBinding!!.tvPauseCTA.performClick()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(game.isFinishing)

        // The same Home instance is reused, and with a paused game it offers Resume.
        home.binding.clMultiPlayer.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        home.findViewById<View>(R.id.btnResume)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val resumed = Robolectric.buildActivity(
            MultiPlayerGamePlayActivity::class.java, shadowOf(home).nextStartedActivity
        ).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Each side moved once, so the goats (player one) are to move again.
        assertTrue(position.contentEquals(resumed.gameState!!.tigerPositions))
        assertEquals(Player.PLAYER_ONE, resumed.gameState!!.activePlayer.position)
        // One of the five goats has been placed, so four remain in hand.
        assertTrue(resumed.binding.countTextOne.text.toString().endsWith("4"))
    }

    /**
     * This is the first BoardView child of the host, and first throws if there is none.
     */
    private fun boardView(activity: MultiPlayerGamePlayActivity): BoardView {
        val host = activity.binding.boardView
        return (0 until host.childCount).map { host.getChildAt(it) }.first { it is BoardView } as BoardView
    }

    /**
     * Only an ACTION_UP is sent, at the point's own coordinates, and two seconds of looper time
     * then let any queued turn change run.
     */
    private fun tap(activity: MultiPlayerGamePlayActivity, point: Int) {
        val p = activity.gameState!!.getPoint(point)
        boardView(activity).dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, p.x, p.y, 0))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }
}
