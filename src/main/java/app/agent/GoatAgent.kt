package app.agent

import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/**
 * Represents an autonomous agent for the Goat player.
 * Implements a Minimax algorithm with Alpha-Beta pruning to predict the opponent's (Tiger) reactions
 * and choose its placement and movement moves.
 *
 * @property board The current game state manager [GamePlay].
 */
class GoatAgent(private val board: GamePlay) : MoveStrategy {

    private val searchDepth: Int = settings.AgentSettings.searchDepth(3)
    private val goatPlayer: Player = board.getPlayer(PlayerType.GOAT)
    private val goatsToPlace: Int = board.gameVariant().initialUnplacedPieceCount(PlayerType.GOAT)
    private val totalTigers: Int = board.gameVariant().initialPlacedPieceCount(PlayerType.TIGER)
    private val capturesToWin: Int = board.gameVariant().goatsToCapture()

    private var rootBestMove: IntArray? = null

    /**
     * Starting with isTiger false makes the goat the maximiser and the tiger the minimiser.
     */
    override fun bestMove(): IntArray {
        rootBestMove = null
        minimax(
            searchDepth,
            false,
            -100000000,
            100000000
        )
        return rootBestMove ?: SimpleMoveAgent(board, 3).bestMove()
    }

    /**
     * Assigns a numerical score to the current board configuration.
     * Accounts for captured goats, capture threats and empty points enclosed by goats.
     * @param depth Remaining depth in the search tree.
     * @return Evaluated integer score representing the board advantage.
     */
    private fun evaluateBoard(depth: Int): Int {
        val movableTigers = board.movableTigers.size
        val gameOver = totalTigers - movableTigers == totalTigers
        if (gameOver) {
            // Scores are from the goat's side, mirroring the signs in TigerAgent.
            return +10000
        }
        val myGoats = goatPlayer.placedPieceCount + goatPlayer.unPlacedPieceCount
        val goatsLost = goatsToPlace - myGoats
        val meWon = goatsLost == capturesToWin
        if (meWon) {
            // minimax treats exactly 10000 and -10000 as terminal, so these values must match its
            // check.
            return -10000
        }
        val tigerPositions = board.tigerPositions
        var captureThreats = 0
        var safeEmpty = 0
        outer@ for (i in tigerPositions.indices) {
            if (tigerPositions[i] != PlayerType.NONE.id()) {
                // - check if at tiger position (tiger threat)
                if (tigerPositions[i] == PlayerType.TIGER.id()) {
                    val capturePath = board.boardModel.jumps(i)
                    for (q in capturePath) {
                        if (board.tigerPositions[q[0]] == PlayerType.GOAT.id() &&
                            board.tigerPositions[q[1]] == PlayerType.NONE.id()
                        ) {
                            captureThreats++
                        }
                    }
                }
                continue
            }
            // An empty point counts as safe only if every existing neighbour holds a goat and no
            // tiger stands ready to jump into it.
            val nb = board.boardModel.neighbors(i)
            var threatTiger = false
            for (n in nb) {
                if (n == -1) {
                    continue
                }
                // Only empty points surrounded by goats are counted
                if (board.tigerPositions[n] != PlayerType.GOAT.id()) {
                    continue@outer
                }
                val q = board.boardModel.jumpTarget(i, n)
                // One threatening tiger is enough to disqualify the point, so the scan stops here.
                if (q != -1 && board.tigerPositions[q] == PlayerType.TIGER.id()) { threatTiger = true
                    break
                }
            }
            if (!threatTiger) safeEmpty++
        }
        // For example, 1 goat lost, 2 movable tigers, 3 threats, 2 safe points and depth 1 give
        // -80 - 60 - 30 + 140 - 1 = -31.
        var score = 0

        // ---- Negative (bad for goats, good for tiger) ----
        score -= goatsLost * 80  // Penalty for each captured goat
        score -= movableTigers * 30  // Penalty per tiger that can move
        score -= captureThreats * 10  // Penalty for each capture available to a tiger

        // ---- Positive (good for goats) ----
        score += safeEmpty * 70         // Reward for each enclosed empty point no tiger can jump into

        // Subtract the remaining search depth
        score -= depth
        return score
    }

    /**
     * Implementation of the Minimax algorithm with Alpha-Beta Pruning.
     * Evaluates both Goat moves (placements/movements) and Tiger moves (captures/movements).
     *
     * @param depth The remaining depth in the search tree.
     * @param isTiger True if it is the Tiger's turn to evaluate.
     * @param alpha Alpha bound for maximization pruning.
     * @param beta Beta bound for minimization pruning.
     * @return Evaluated score of the board configuration.
     */
    private fun minimax(depth: Int, isTiger: Boolean, alpha: Int, beta: Int): Int {
        // The same two bounds serve both branches. The tiger branch lowers the upper bound, and
        // the goat branch raises the lower one.
        var maximizingAlpha = alpha
        var maximizingBeta = beta
        val evaluate = evaluateBoard(depth)
        if (evaluate == 10000 || evaluate == -10000) {
            return evaluate
        }
        if (depth == 0) {
            return evaluate
        }
        if (isTiger) {
            // The tiger minimises here. With no target this stays 100000000, the best score for
            // the goat.
            var bestScore = 100000000
            val moves = board.movableTigers
            Collections.shuffle(moves)
            for (from in moves) {
                val targets = mutableListOf<IntArray>()
                val nb = board.boardModel.neighbors(from)
                for (to in nb) {
                    if (to == -1) {
                        continue
                    }
                    if (board.tigerPositions[to] == PlayerType.NONE.id()) {
                        targets.add(intArrayOf(from, to))
                    } else if (board.tigerPositions[to] == PlayerType.GOAT.id()) {
                        val q = board.boardModel.jumpTarget(from, to)
                        if (q != -1 && board.tigerPositions[q] == PlayerType.NONE.id()) {
                            targets.add(intArrayOf(from, to, q))
                        }
                    }
                }
                Collections.shuffle(targets)
                for (move in targets) {
                    val player = board.activePlayer
                    var score: Int
                    board.tryMove(move)
                    score = minimax(depth - 1, false, maximizingAlpha, maximizingBeta)
                    board.undoTriedMove(player, move)
                    // Tiger captures right after the goat's root move weigh more
                    if (depth == searchDepth - 1 && move.size == 3) {
                        // At depth searchDepth - 1 this is the tiger's reply to the goat's root
                        // move. Lowering the score makes captures there more attractive to the
                        // minimising tiger, so the goat's root choice avoids allowing them.
                        score -= 300
                    }
                    if (score < bestScore) {
                        bestScore = score
                        maximizingBeta = min(maximizingBeta, score)

                    }
                    if (maximizingAlpha >= maximizingBeta) {
                        break
                    }
                }


            }
            return bestScore;
        } else {
            // This holds the largest score found, starting below any reachable score.
            var minScore = -100000000
            // Placement phase
            if (goatPlayer.unPlacedPieceCount > 0) {
                for (move in board.legalMoves) {
                    val player = board.activePlayer
                    var score: Int
                    board.tryMove(move)
                    score = minimax(depth - 1, true, maximizingAlpha, maximizingBeta)
                    board.undoTriedMove(player, move)
                    if (score > minScore) {
                        minScore = score
                        maximizingAlpha = max(maximizingAlpha, score)
                        if (depth == searchDepth) {
                            // Placement root moves are recorded on every strict improvement, with
                            // no further check.
                            rootBestMove = move
                        }
                    }
                    if (maximizingAlpha < maximizingBeta) {
                        continue
                    }
                    // Once the window closes, the remaining placements are skipped.
                    return minScore
                }
            } else {
                //After placement is done, move is {from, to}
                for (goatPos in board.tigerPositions.indices) {     // movement: {fromPos, toPos}
                    if (board.tigerPositions[goatPos] != PlayerType.GOAT.id()) {
                        continue
                    }
                    val nb = board.boardModel.neighbors(goatPos)
                    for (to in nb) {
                        if (to != -1 && board.tigerPositions[to] == PlayerType.NONE.id()) {
                            val move = intArrayOf(goatPos, to)
                            val player = board.activePlayer
                            var score: Int
                            board.tryMove(move)
                            score = minimax(depth - 1, true, maximizingAlpha, maximizingBeta)
                            board.undoTriedMove(player, move)
                            if (score > minScore) {
                                minScore = score
                                maximizingAlpha = max(maximizingAlpha, score)
                                if (depth == searchDepth) {
                                    if (!board.isRepeatedPath(move)) {
                                        rootBestMove = move
                                    }
                                }
                            }
                            if (maximizingAlpha >= maximizingBeta) {
                                break
                            }
                        }
                    }
                }
            }
            // Stays -100000000 when no goat move is generated.
            return minScore
        }
    }


}
