/*
 * Runs five rule checks on each of the three boards in turn. newBoard selects the variant, then
 * builds the two-player activity, so every test starts from that screen's opening layout. Each
 * Case supplies the point indices that fit its board's geometry. The tests set tigerPositions and
 * the goat player's counters directly to reach a position. They then drive the rules through
 * makeMove, isMoveAllowed and findCapture and read result and isBlocked.
 */
package app.game.board

import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.view.activity.MultiPlayerGamePlayActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The rules on each of the three boards, on the board the two-player screen builds (mode 2,
 * player one holds the goats, so goats move first).
 */
@RunWith(RobolectricTestRunner::class)
class BoardRulesTest {

    /**
     * One board: a goat placement next to a tiger that opens a jump, a step along a line, a
     * tiger's move to a nearby point on no line through it, and tigers that the goats block.
     */
    private class Case(
        val variant: GameVariant, val boardClass: Class<*>,
        val goatAt: Int, val jump: IntArray, val step: IntArray, val offLine: IntArray,
        val tigersBlocked: IntArray, val goatsBlocking: IntArray,
    )

    /**
     * Worked example for the 25-point board. A goat at 1 opens the jump 0 over 1 to 2. The step is
     * 0 to 6, and the off-line move is 7 to 11. Tigers sit on the four corners, and the last of
     * the 17 blocking goats is the placement that completes the block.
     */
    private val cases = listOf(
        Case(GameVariant.VARIANT_THREE, Variant10Board::class.java,
            1, intArrayOf(0, 1, 4), intArrayOf(0, 2), intArrayOf(0, 5),
            intArrayOf(7), intArrayOf(4, 8, 1, 9)),
        Case(GameVariant.VARIANT_TWO, Variant23Board::class.java,
            2, intArrayOf(0, 2, 8), intArrayOf(0, 5), intArrayOf(0, 1),
            intArrayOf(1, 6, 19), intArrayOf(7, 13, 2, 3, 5, 12, 4, 18, 20, 21, 14, 8)),
        Case(GameVariant.VARIANT_ONE, Variant25Board::class.java,
            1, intArrayOf(0, 1, 2), intArrayOf(0, 6), intArrayOf(7, 11),
            intArrayOf(0, 4, 20, 24), intArrayOf(1, 5, 6, 10, 12, 2, 3, 8, 9, 14, 15, 16, 21, 22, 19, 18, 23)),
    )

    /**
     * The variant must be selected before the activity is built, and the class assertion catches a
     * board of the wrong type. Idling the looper lets posted start-up work run before gameState is
     * read.
     */
    private fun newBoard(case: Case): GamePlay {
        GameVariant.setSelectedGameVariant(case.variant)
        val activity = Robolectric.buildActivity(MultiPlayerGamePlayActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        return activity.gameState!!.also { assertEquals(case.boardClass, it.javaClass) }
    }

    @Test
    fun goatsPlaceOnAnyEmptyPointWhileInHand() {
        for (case in cases) {
            val board = newBoard(case)
            val goat = board.getPlayer(PlayerType.GOAT)
            // Empty points are collected in ascending index order. The comparison two lines down
            // is order-sensitive, so legalMoves must list placements in that same order.
            val empty = board.tigerPositions.indices.filter { board.tigerPositions[it] == PlayerType.NONE.id() }
            assertEquals(PlayerType.GOAT, board.currentPlayer.playerType)
            // During placement every legal move is a pair whose first element is -1, meaning from
            // the hand, and whose second is the target point.
            assertEquals(empty, board.legalMoves.map { assertEquals(-1, it[0]); it[1] })
            val inHand = goat.unPlacedPieceCount
            board.makeMove(intArrayOf(-1, case.goatAt))
            assertEquals(PlayerType.GOAT.id(), board.tigerPositions[case.goatAt])
            assertEquals(inHand - 1, goat.unPlacedPieceCount)
            assertEquals(PlayerType.TIGER, board.currentPlayer.playerType)
        }
    }

    @Test
    fun piecesStepOnlyAlongLines() {
        for (case in cases) {
            val board = newBoard(case)
            board.makeMove(intArrayOf(-1, case.goatAt))
            // A tiger is written onto the off-line start directly, so that point is occupied and
            // the refusal comes from board geometry alone.
            board.tigerPositions[case.offLine[0]] = PlayerType.TIGER.id()
            assertTrue(board.isMoveAllowed(case.step[0], case.step[1]))
            assertFalse(board.isMoveAllowed(case.offLine[0], case.offLine[1]))
            // A two-point move is not a plain step, even with the goat sitting between the two
            // ends.
            assertFalse(board.isMoveAllowed(case.jump[0], case.jump[2]))
        }
    }

    @Test
    fun tigerJumpsOnceOverAnAdjacentGoatOntoAnEmptyPoint() {
        for (case in cases) {
            val board = newBoard(case)
            board.makeMove(intArrayOf(-1, case.goatAt))
            val capture = board.findCapture(case.jump[0], case.jump[2])
            assertArrayEquals(case.jump, capture)
            // No jump over an empty point, none onto a taken one.
            assertNull(board.findCapture(case.step[0], board.boardModel.jumpTarget(case.step[0], case.step[1])))
            // The non-null assertion holds because capture was just matched against case.jump.
            board.makeMove(capture!!)
            assertEquals(PlayerType.NONE.id(), board.tigerPositions[case.jump[1]])
            assertEquals(PlayerType.TIGER.id(), board.tigerPositions[case.jump[2]])
            // The single placed goat was the one jumped, so none remains on the board. One capture
            // alone leaves the game in progress.
            assertEquals(0, board.getPlayer(PlayerType.GOAT).placedPieceCount)
            assertEquals(GameResult.IN_PROCESS, board.result)
        }
    }

    @Test
    fun goatsWinWhenTheTigersAreBlocked() {
        for (case in cases) {
            val board = newBoard(case)
            val status = board.tigerPositions
            // The board is cleared first, so only the case's tigers and goats decide whether any
            // tiger can move.
            status.fill(PlayerType.NONE.id())
            case.tigersBlocked.forEach { status[it] = PlayerType.TIGER.id() }
            case.goatsBlocking.dropLast(1).forEach { status[it] = PlayerType.GOAT.id() }
            val goat = board.getPlayer(PlayerType.GOAT)
            // The goat counters are made to match the board. Placed equals the goats written, and
            // unplaced is the initial count minus that, so the final placement draws from a
            // consistent hand. On the 25-point board 16 goats are placed, and the 17th goes to 23.
            goat.placedPieceCount = case.goatsBlocking.size - 1
            goat.unPlacedPieceCount = board.gameVariant().initialUnplacedPieceCount(PlayerType.GOAT) - goat.placedPieceCount
            board.makeMove(intArrayOf(-1, case.goatsBlocking.last()))
            // Goats are player one on this screen, so blocking every tiger yields PLAYER_ONE_WON.
            assertEquals(GameResult.PLAYER_ONE_WON, board.result)
            assertTrue(board.isBlocked)
        }
    }

    @Test
    fun tigersWinAtTheVariantsCaptureCount() {
        for (case in cases) {
            val board = newBoard(case)
            board.makeMove(intArrayOf(-1, case.goatAt))
            val goat = board.getPlayer(PlayerType.GOAT)
            // All but one of the goats to capture are already gone.
            goat.unPlacedPieceCount = board.gameVariant().initialUnplacedPieceCount(PlayerType.GOAT) -
                goat.placedPieceCount - (board.gameVariant().goatsToCapture() - 1)
            // The counters are set so that initial minus placed minus unplaced equals
            // goatsToCapture minus one. The jump removes one more, reaching the capture count.
            // isBlocked being false shows the win came from capturing, not blocking.
            board.makeMove(case.jump)
            assertEquals(GameResult.PLAYER_TWO_WON, board.result)
            assertFalse(board.isBlocked)
        }
    }
}
