package app.agent

import android.app.Activity
import app.game.board.Variant25Board
import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.PlayerType
import databinding.BoardRoot
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each agent, asked for a move on a 25-point board, returns one of the legal moves and leaves the
 * board as it found it.
 */
@RunWith(RobolectricTestRunner::class)
class AgentMoveTest {

    /** A single-player board; the computer is player two, the tiger when userIsTiger is false. */
    private fun newBoard(userIsTiger: Boolean): GamePlay {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val binding = BoardRoot.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        binding.boardView.layout(0, 0, 480, 480)
        return Variant25Board(1, activity, binding, userIsTiger, false).also { it.startGame() }
    }

    /** Tiger to move after a goat placed at 1, next to the tiger at 0 with 2 empty beyond. */
    private fun tigerToMove(): GamePlay = newBoard(false).also { it.makeMove(intArrayOf(-1, 1)) }

    private fun assertLegal(board: GamePlay, move: IntArray) {
        val before = board.tigerPositions.clone()
        assertTrue(board.legalMoves.any { it.contentEquals(move) })
        assertArrayEquals(before, board.tigerPositions)
    }

    @Test
    fun tigerAgentsReturnALegalMoveAndTakeAnOpenCapture() {
        for (agent in listOf<(GamePlay) -> MoveStrategy>(::TigerAgent, ::AggressiveTigerAgent, { SimpleMoveAgent(it, 1) })) {
            val board = tigerToMove()
            assertLegal(board, agent(board).bestMove())
        }
        // The aggressive agent and the fallback from level 2 take a capture when one is open.
        for (agent in listOf<(GamePlay) -> MoveStrategy>(::AggressiveTigerAgent, { SimpleMoveAgent(it, 3) })) {
            val board = tigerToMove()
            assertArrayEquals(intArrayOf(0, 1, 2), agent(board).bestMove())
        }
    }

    @Test
    fun goatAgentsReturnALegalPlacementThenALegalStep() {
        for (agent in listOf<(GamePlay) -> MoveStrategy>(::GoatAgent, { SimpleMoveAgent(it, 3) })) {
            val board = newBoard(true)
            assertLegal(board, agent(board).bestMove())
            // All goats placed: only steps remain.
            board.getPlayer(PlayerType.GOAT).unPlacedPieceCount = 0
            board.tigerPositions[12] = PlayerType.GOAT.id()
            val step = agent(board).bestMove()
            assertEquals(12, step[0])
            assertLegal(board, step)
        }
    }

    @Test
    fun createPicksTheAgentForPlayerTwosSide() {
        assertTrue(MoveStrategy.create(newBoard(false), 3) is AggressiveTigerAgent)
        assertTrue(MoveStrategy.create(newBoard(false), 2) is TigerAgent)
        assertTrue(MoveStrategy.create(newBoard(true), 2) is GoatAgent)
        assertTrue(MoveStrategy.create(newBoard(true), 1) is SimpleMoveAgent)
    }

    @Test
    fun noLegalMoveGivesAnEmptyMove() {
        val board = tigerToMove()
        board.tigerPositions.fill(PlayerType.GOAT.id())
        board.tigerPositions[0] = PlayerType.TIGER.id()
        assertEquals(0, SimpleMoveAgent(board, 3).bestMove().size)
    }
}
