package app.agent

import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/**
 * Represents an aggressive autonomous Tiger agent.
 * Employs a Minimax algorithm, amplifying weights
 * for immediate captures and multiple capture threats.
 *
 * @property board The current game state manager [GamePlay].
 */
class AggressiveTigerAgent(private val board: GamePlay) : MoveStrategy {

    private val searchDepth: Int = settings.AgentSettings.searchDepth(3)
    /**
     * Holds the player for PlayerType.GOAT. goatsLost and the placement-phase check read its
     * counts.
     */
    private val goatPlayer: Player = board.getPlayer(PlayerType.GOAT)
    private val goatsToPlace: Int = board.gameVariant().initialUnplacedPieceCount(PlayerType.GOAT)
    private val totalTigers: Int = board.gameVariant().initialPlacedPieceCount(PlayerType.TIGER)
    private val capturesToWin: Int = board.gameVariant().goatsToCapture()

    private var rootBestMove: IntArray? = null

    /**
     * Counts {over, landing} pairs with a goat to jump and an empty landing. A goat reachable by
     * two tigers or from two directions counts more than once.
     */
    private fun countCaptureThreats(): Int {
        val tigerPositions = board.tigerPositions
        var threats = 0
        for (i in tigerPositions.indices) {
            if (tigerPositions[i] == PlayerType.TIGER.id()) {
                val capturePath = board.boardModel.jumps(i)
                for (q in capturePath) {
                    if (board.tigerPositions[q[0]] == PlayerType.GOAT.id() &&
                        board.tigerPositions[q[1]] == PlayerType.NONE.id()
                    ) {
                        threats++
                    }
                }
            }
        }
        return threats
    }

    override fun bestMove(): IntArray {
        rootBestMove = null
        // The returned score is discarded, and only rootBestMove is used.
        minimax(searchDepth, true, -100000000, 100000000)
        // Reached when the root position already scores exactly ±10000 or when no root move was
        // recorded.
        return rootBestMove ?: SimpleMoveAgent(board, 3).bestMove()
    }

    /**
     * Assigns a numerical score to the board state, accounting for captured goats,
     * available capture paths and empty points enclosed by goats.
     * @param depth Remaining depth level in the search.
     * @return Evaluated score of the board configuration.
     */
    fun evaluateBoard(depth: Int): Int {
        val movableTigers = board.movableTigers.size
        // This equals totalTigers only when no tiger can move.
        val gameOver = totalTigers - movableTigers == totalTigers
        if (gameOver) {
            return -10000 // Loss for the Tiger
        }
        val goatsLost = goatsToPlace - (goatPlayer.placedPieceCount + goatPlayer.unPlacedPieceCount)
        val tigerWon = goatsLost == capturesToWin
        if (tigerWon) {
            return 10000 // Win for the Tiger
        }
        val tigerPositions = board.tigerPositions
        var safeEmpty = 0
        var captureThreats = 0
        outer@ for (i in tigerPositions.indices) {
            if (tigerPositions[i] == PlayerType.NONE.id()) {
                val nb = board.boardModel.neighbors(i)
                var threatTiger = 0
                for (n in nb) {
                    if (n != -1) {
                        // Only empty points surrounded by goats are counted
                        if (board.tigerPositions[n] != PlayerType.GOAT.id()) {
                            continue@outer
                        }
                        val q = board.boardModel.jumpTarget(i, n)
                        if (q != -1 && board.tigerPositions[q] == PlayerType.TIGER.id()) {
                            threatTiger++
                        }
                    }
                }
                if (threatTiger == 0) {
                    safeEmpty++ // Enclosed empty point that no tiger can jump into
                }
            } else {
                // If at tiger position (tiger threat)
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
            }
        }

        // For example, 1 movable tiger, 2 goats lost, 4 threats, 2 enclosed points and depth 0
        // give 30 + 140 + 40 - 200 = 10.
        var score = 0
        score += movableTigers * 30  // Bonus per tiger that can move
        score += goatsLost * 70  // Bonus for each captured goat
        score += captureThreats * 10  // Small aggressive bonus for each threat

        // Enclosed points weigh 100 here, against 70 in TigerAgent.
        score -= safeEmpty * 100
        score -= depth // Subtract the remaining search depth
        return score
    }

    /**
     * Minimax solver with Alpha-Beta pruning that favours attacks.
     * Adds a bonus for multiple capture threats scaled by search depth.
     *
     * @param depth Remaining depth in search tree.
     * @param isTiger True if evaluating tiger moves.
     * @param alpha Alpha bound.
     * @param beta Beta bound.
     * @return Alpha-Beta search score.
     */
    fun minimax(depth: Int, isTiger: Boolean, alpha: Int, beta: Int): Int {

        val evaluate = evaluateBoard(depth)
        // Terminal scores are exactly ±10000 and are returned before any expansion.
        if (evaluate == -10000 || evaluate == 10000) {
            return evaluate
        }
        if (depth == 0) {
            return evaluate
        }
        if (isTiger) {
            // -------- Tiger maximizing --------
            var maximizingAlpha = alpha
            var maximizingBeta = beta
            var bestScore: Int = -100000000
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
                    // Threats are counted after the recursive call returns and before undoTriedMove.
                    val threats = countCaptureThreats()
                    // For example, 2 threats at depth 3 add 2 * 150 * 4 = 1200. A single threat
                    // adds nothing.
                    if (threats > 1) {
                        // Bonus for multiple capture threats after the move
                        score += threats * 150 * (depth + 1)
                    }
                    board.undoTriedMove(player, move)
                    // This is added before the comparison, so a root capture outranks non-captures
                    // scoring up to 2000 higher.
                    if (depth == searchDepth && move.size == 3) {
                        score += 2000 // Large reward for a capture at the root
                    }
                    if (score > bestScore) {
                        bestScore = score
                        maximizingAlpha = max(maximizingAlpha, score)
                        if (depth == searchDepth) {
                            if (!board.isRepeatedPath(move)) {
                                rootBestMove = move
                            }
                        }
                    } else if (rootBestMove == null) {
                        // fallback while no root move has been chosen yet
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
            // With no target at all this stays -100000000, the worst score for the tiger.
            return bestScore;
        } else {
            var minScore = 100000000
            var minimizingAlpha = alpha
            var minimizingBeta = beta
            // Placement phase
            if (goatPlayer.unPlacedPieceCount > 0) {
                // While goatPlayer has pieces in hand, each entry of board.legalMoves
                // is tried as a placement.
                for (move in board.legalMoves) {
                    val player = board.activePlayer
                    var score: Int
                    board.tryMove(move)
                    score = minimax(depth - 1, true, minimizingAlpha, minimizingBeta)
                    board.undoTriedMove(player, move)
                    if (score < minScore) {
                        minScore = score
                        minimizingBeta = min(minimizingBeta, score)
                    }
                    if (minimizingAlpha < minimizingBeta) {
                        continue
                    }
                    return minScore;
                }
            } else {
                //After placement is done, move is {from, to}
                for (goatPos in board.tigerPositions.indices) {     // movement: {fromPos, toPos}
                    if (board.tigerPositions[goatPos] == PlayerType.GOAT.id()) {
                        val nb = board.boardModel.neighbors(goatPos)
                        for (to in nb) {
                            if (to != -1 && board.tigerPositions[to] == PlayerType.NONE.id()) {
                                val move = intArrayOf(goatPos, to)
                                val player = board.activePlayer
                                var score: Int
                                board.tryMove(move)
                                score = minimax(depth - 1, true, minimizingAlpha, minimizingBeta)
                                board.undoTriedMove(player, move)
                                if (score < minScore) {
                                    minScore = score
                                    minimizingBeta = min(minimizingBeta, score)
                                }
                                if (minimizingAlpha >= minimizingBeta) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // Stays 100000000 when no goat move is generated.
            return minScore
        }
    }


}
