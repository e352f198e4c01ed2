package app.agent

import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.PlayerType

/**
 * One legal move for the side to move, looking no further than that move. At level 1 it is any
 * legal move. From level 2 a tiger takes a capture when one is open, and a goat prefers a move
 * after which no tiger can capture. Moves that would repeat a back-and-forth path come last.
 */
class SimpleMoveAgent(private val board: GamePlay, private val level: Int) : MoveStrategy {

    override fun bestMove(): IntArray {
        val legal = board.legalMoves.shuffled()
        val moves = legal.filter { !board.isRepeatedPath(it) }.ifEmpty { legal }
        if (moves.isEmpty()) return IntArray(0)
        if (level < 2) return moves[0]
        return if (board.activePlayer.playerType == PlayerType.TIGER) {
            moves.firstOrNull { it.size == 3 } ?: moves[0]
        } else {
            moves.firstOrNull { !opensCapture(it) } ?: moves[0]
        }
    }

    /** Tries the move on the board and takes it back, as the search agents do. */
    private fun opensCapture(move: IntArray): Boolean {
        val player = board.activePlayer
        board.tryMove(move)
        val open = board.legalMoves.any { it.size == 3 }
        board.undoTriedMove(player, move)
        return open
    }
}
