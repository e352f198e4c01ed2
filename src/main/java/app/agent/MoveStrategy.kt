package app.agent

import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType

/**
 * The computer's side of a game. It searches on the live board it was made for, so it must run
 * while that board waits for its move.
 */
interface MoveStrategy {
    /** The next move array for the side to move, or an empty array when it has none. */
    fun bestMove(): IntArray

    companion object {
        /**
         * The agent for the computer's seat, player two, by difficulty (1 easy, 2 medium, 3
         * hard). It reads the seat, not the side to move, since it is called before startGame.
         */
        fun create(gamePlay: GamePlay, difficulty: Int): MoveStrategy {
            return if (gamePlay.getPlayerAt(Player.PLAYER_TWO).playerType == PlayerType.TIGER) {
                when {
                    difficulty <= 1 -> SimpleMoveAgent(gamePlay, 1)
                    difficulty == 2 -> TigerAgent(gamePlay)
                    else -> AggressiveTigerAgent(gamePlay)
                }
            } else {
                if (difficulty <= 1) SimpleMoveAgent(gamePlay, 1) else GoatAgent(gamePlay)
            }
        }
    }
}
