package gameplay

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.game.board.BaseGameBoard
import app.game.board.BoardView
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.GameData
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.view.activity.DifficultySelectionActivity
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.selrivio.tigerandgoats.view.activity.SinglePlayerGamePlayActivity
import java.util.concurrent.TimeUnit
import settings.AgentSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SinglePlayerGameTest {

    /** Main-looper time with a little real time, for the computer's search on its pool thread. */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        Thread.sleep(10)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.isShown && view is TextView) out.add(view.text.toString())
        if (view.isShown && view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun click(view: View) {
        view.performClick()
        idle(300)
    }

    /** The difficulty screen as Home opens it: board, side and difficulty picked by touch, then Start. */
    private fun startFromDifficultyScreen(board: Int, side: Int, level: Int): SinglePlayerGamePlayActivity {
        val screen = Robolectric.buildActivity(DifficultySelectionActivity::class.java).setup().get()
        listOf(board, side, level, R.id.tvStartGameCTA).forEach { click(screen.findViewById<View>(it)!!) }
        idle(3500) // the interstitial that may come first
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(SinglePlayerGamePlayActivity::class.java.name, next.component?.className)
        return open(next)
    }

    private fun open(intent: Intent): SinglePlayerGamePlayActivity {
        val game = Robolectric.buildActivity(SinglePlayerGamePlayActivity::class.java, intent).setup().get()
        idle(300)
        game.awaitPlayer()
        return game
    }

    private fun SinglePlayerGamePlayActivity.tap(point: Int) {
        val host = binding.boardView
        val board = (0 until host.childCount).map { host.getChildAt(it) }.first { it is BoardView }
        val p = gameState!!.getPoint(point)
        board.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, p.x, p.y, 0))
        awaitPlayer()
    }

    /** Until the computer has answered and the player may touch again, or the game is over. */
    private fun SinglePlayerGamePlayActivity.awaitPlayer() {
        val deadline = System.currentTimeMillis() + 20_000
        do {
            idle(100)
        } while (!resultShown && !gameState!!.result.isGameFinished() && System.currentTimeMillis() < deadline)
        idle(300)
    }

    private fun SinglePlayerGamePlayActivity.pieces(type: PlayerType) =
        (gameState as BaseGameBoard).getPositionStatusValue().let { s -> s.indices.filter { s[it] == type.id() } }

    private fun SinglePlayerGamePlayActivity.shown() = texts(window.decorView)

    private fun count(id: Int): String {
        val screen = Robolectric.buildActivity(DifficultySelectionActivity::class.java).setup().get()
        return screen.findViewById<TextView>(id)!!.text.toString()
    }

    /** A saved 10-point game for the player's side, opened as Home's Resume opens it. */
    private fun resume(side: PlayerType, tiger: Int, goats: List<Int>, goatsInHand: Int, toMove: PlayerType = side): SinglePlayerGamePlayActivity {
        val variant = GameVariant.VARIANT_THREE
        val context = RuntimeEnvironment.getApplication()
        GameVariant.setSelectedGameVariant(variant)
        variant.setPlayerType(context, side)
        variant.setSinglePlayerDifficulty(context, 2)
        val status = IntArray(10) { PlayerType.NONE.id() }
        status[tiger] = PlayerType.TIGER.id()
        goats.forEach { status[it] = PlayerType.GOAT.id() }
        val goat = Player(PlayerType.GOAT, variant, if (side == PlayerType.GOAT) Player.PLAYER_ONE else Player.PLAYER_TWO)
        goat.placedPieceCount = goats.size
        goat.unPlacedPieceCount = goatsInHand
        val other = Player(PlayerType.TIGER, variant, Player.opponentPosition(goat.position))
        val (one, two) = if (side == PlayerType.GOAT) goat to other else other to goat
        variant.saveGameState(context, 1, GameData(status, one, two, toMove))
        return open(Intent(context, SinglePlayerGamePlayActivity::class.java).putExtra("Resume_game", true))
    }

    /** Home → Single player → difficulty screen → Start, a touch game to its end, its count, Play again. */
    @Test
    fun gameFromTheDifficultyScreenToItsResultAndCount() {
        val game = startFromDifficultyScreen(R.id.variantThreeOption, R.id.goatOption, R.id.hardOption)
        val gp = game.gameState!!
        // Goats move first: the player's goats are to move, all five in hand.
        assertEquals(Player.PLAYER_ONE, gp.activePlayer.position)
        assertEquals(PlayerType.GOAT, gp.activePlayer.playerType)
        game.tap(0) // the tiger's point: changes nothing
        assertEquals(listOf(0), game.pieces(PlayerType.TIGER))
        assertEquals(5, gp.getPlayer(PlayerType.GOAT).unPlacedPieceCount)
        game.tap(1) // a goat below the tiger; the hard tiger answers by jumping it
        assertEquals(listOf(4), game.pieces(PlayerType.TIGER))
        assertTrue(game.pieces(PlayerType.GOAT).isEmpty())
        assertTrue(game.shown().contains("Goats captured: 1/2"))
        game.tap(1) // again in its way: the second capture ends the game
        assertEquals(GameResult.PLAYER_TWO_WON, gp.result)
        idle(1000)
        assertTrue(game.shown().containsAll(listOf("Goats captured: 2/2", "You lost this game...")))
        assertEquals("1", count(R.id.tvHardLoseCount))
        assertEquals("0", count(R.id.tvHardWinCount))

        click(game.findViewById<View>(R.id.tvResultCTA)!!) // Play again
        idle(3000)
        val again = shadowOf(game).nextStartedActivity
        assertEquals(SinglePlayerGamePlayActivity::class.java.name, again.component?.className)
        assertFalse(again.getBooleanExtra("Resume_game", true))
        assertEquals(null, shadowOf(game).nextStartedActivity) // once
        assertTrue(game.isFinishing)
    }

    /** As tiger on the two other boards: the computer's goats start, a selected tiger shows its moves, and steps. */
    @Test
    fun tigerSelectsAndStepsOnTheOtherBoards() {
        for (board in listOf(R.id.variantOneOption, R.id.variantTwoOption)) {
            val game = startFromDifficultyScreen(board, R.id.tigerOption, R.id.easyOption)
            val gp = game.gameState!!
            assertEquals(1, gp.getPlayer(PlayerType.GOAT).placedPieceCount) // the computer placed first
            assertEquals(Player.PLAYER_ONE, gp.activePlayer.position)
            val graph = gp.getBoardModel()
            val tiger = game.pieces(PlayerType.TIGER).first { t -> graph.neighborsOf(t).any { it != -1 && gp.isEmptyPoint(it) } }
            val step = graph.neighborsOf(tiger).first { it != -1 && gp.isEmptyPoint(it) }
            val far = (gp as BaseGameBoard).getPositionStatusValue().indices.first { p -> gp.isEmptyPoint(p) && p !in graph.neighborsOf(tiger) && graph.jumpsFrom(tiger).none { it[1] == p } }
            val views = game.binding.boardView.childCount
            game.tap(tiger)
            assertTrue(game.binding.boardView.childCount > views + 1) // its marker and move hints
            game.tap(far)
            assertFalse(gp.isEmptyPoint(tiger))
            val tigers = game.pieces(PlayerType.TIGER)
            game.tap(step) // the step, then the computer's next goat, which may take the point left
            assertEquals((tigers - tiger + step).sorted(), game.pieces(PlayerType.TIGER))
            assertEquals(2, gp.getPlayer(PlayerType.GOAT).placedPieceCount)
            assertEquals(Player.PLAYER_ONE, gp.activePlayer.position)
        }
    }

    /** The other endings: the capture count reached by the player's jump, a blocked computer, a blocked player. */
    @Test
    fun gameEndsByCaptureCountOrABlockedSide() {
        val tiger = resume(PlayerType.TIGER, 0, listOf(1, 5), goatsInHand = 2) // one goat already taken
        tiger.tap(0)
        tiger.tap(4) // jumps the goat at 1
        assertEquals(GameResult.PLAYER_ONE_WON, tiger.gameState!!.result)
        idle(1000)
        assertTrue(tiger.shown().containsAll(listOf("Goats captured: 2/2", "Congratulations you won...")))
        assertFalse(tiger.shown().contains("Computer Blocked."))
        assertEquals("1", count(R.id.tvMediumWinCount))
        click(tiger.findViewById<View>(R.id.ivResultClose)!!)
        idle(3000)
        assertTrue(tiger.isFinishing)

        val goat = resume(PlayerType.GOAT, 7, listOf(1, 4, 8), goatsInHand = 2)
        goat.tap(9) // the tiger in the corner can neither step nor jump
        assertEquals(GameResult.PLAYER_ONE_WON, goat.gameState!!.result)
        idle(1000)
        assertTrue(goat.shown().containsAll(listOf("Congratulations you won...", "Computer Blocked.")))

        // The computer's goats to move: its last goat shuts the player's tiger in.
        val blocked = resume(PlayerType.TIGER, 7, listOf(1, 4, 8), goatsInHand = 1, toMove = PlayerType.GOAT)
        assertEquals(GameResult.PLAYER_TWO_WON, blocked.gameState!!.result)
        idle(1000)
        assertTrue(blocked.shown().containsAll(listOf("You lost this game...", "No possible Moves.")))
    }

    /** Undo with no points offers the video, whose reward adds the configured points; then one undoes a move pair. */
    @Test
    fun undoSpendsAPointOrOffersTheRewardedVideo() {
        val game = startFromDifficultyScreen(R.id.variantThreeOption, R.id.goatOption, R.id.hardOption)
        val gp = game.gameState!!
        val views = game.binding.gameLayout.childCount
        game.tap(1) // the tiger jumps it
        assertEquals(listOf(4), game.pieces(PlayerType.TIGER))
        assertEquals(0, AgentSettings.getRewardPoints(game))

        click(game.binding.clUndo)
        assertTrue(game.shown().contains("+${RemoteConfigHelper.videoRewardPoints} points"))
        assertEquals(listOf(4), game.pieces(PlayerType.TIGER)) // nothing taken back
        click(game.findViewById<View>(R.id.tvWatchCTA)!!)
        idle(1000)
        assertEquals(RemoteConfigHelper.videoRewardPoints.toInt(), AgentSettings.getRewardPoints(game))
        assertEquals("${RemoteConfigHelper.videoRewardPoints}", game.binding.tvRewardPoints.text.toString())

        click(game.binding.clUndo)
        idle(3000)
        assertEquals(RemoteConfigHelper.videoRewardPoints.toInt() - 1, AgentSettings.getRewardPoints(game))
        assertEquals(listOf(0), game.pieces(PlayerType.TIGER)) // the capture taken back
        assertTrue(game.pieces(PlayerType.GOAT).isEmpty()) // and the goat's placement
        assertEquals(5, gp.getPlayer(PlayerType.GOAT).unPlacedPieceCount)
        assertEquals(views, game.binding.gameLayout.childCount) // no flying goat left behind
        assertTrue(game.shown().contains("Goats captured: 0/2"))
        assertEquals(Player.PLAYER_ONE, gp.activePlayer.position)
    }

    /** Restart's Quit and Leave's Leave each count a loss; Quit starts afresh, Leave returns. */
    @Test
    fun restartAndLeaveCountALoss() {
        val game = resume(PlayerType.GOAT, 0, listOf(7), goatsInHand = 4)
        click(game.binding.ivRestart)
        click(game.nativeAdBinding!!.tvQuitCTA)
        idle(3500)
        val fresh = shadowOf(game).nextStartedActivity
        assertFalse(fresh.getBooleanExtra("Resume_game", true))
        assertEquals("1", count(R.id.tvMediumLoseCount))

        val again = open(fresh)
        assertEquals(listOf(0), again.pieces(PlayerType.TIGER))
        assertTrue(again.pieces(PlayerType.GOAT).isEmpty())
        click(again.binding.ivLeaveGame)
        click(again.nativeAdBinding!!.tvQuitCTA)
        idle(3500)
        assertTrue(again.isFinishing)
        assertEquals(null, shadowOf(again).nextStartedActivity)
        assertEquals("2", count(R.id.tvMediumLoseCount))
    }

    /** Leave → Pause keeps the game; Home's Single player offers Resume (same position) or New game (a loss). */
    @Test
    fun pausedGameResumesFromHomeOrCountsALossAsANewGame() {
        fun pause(game: SinglePlayerGamePlayActivity) {
            click(game.binding.ivLeaveGame)
            assertTrue(game.shown().containsAll(listOf("Leave", "Pause")))
            click(game.nativeAdBinding!!.tvPauseCTA)
            idle(3000)
            assertTrue(game.isFinishing)
        }
        fun home(button: Int): Intent {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            idle(1000)
            shadowOf(home).clearNextStartedActivities()
            click(home.findViewById<View>(R.id.clSinglePlayer)!!)
            click(home.findViewById<View>(button)!!)
            return shadowOf(home).nextStartedActivity
        }
        val game = startFromDifficultyScreen(R.id.variantThreeOption, R.id.goatOption, R.id.mediumOption)
        game.tap(7)
        val tigers = game.pieces(PlayerType.TIGER)
        pause(game)

        val resumed = open(home(R.id.btnResume))
        assertEquals(tigers, resumed.pieces(PlayerType.TIGER))
        assertEquals(listOf(7), resumed.pieces(PlayerType.GOAT))
        assertEquals(Player.PLAYER_ONE, resumed.gameState!!.activePlayer.position)
        pause(resumed)

        val next = home(R.id.btnNewGame)
        assertEquals(DifficultySelectionActivity::class.java.name, next.component?.className)
        assertFalse(GameVariant.VARIANT_THREE.isPendingGame(game, 1))
        assertEquals("1", count(R.id.tvMediumLoseCount))
    }
}
