package app.agent

import app.game.board.GamePlay
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/**
 * Represents an autonomous agent for the Tiger player that chooses its moves
 * using an adversarial search (Minimax algorithm) and a board evaluation.
 *
 * @property board The current game state manager [GamePlay].
 */
class TigerAgent(private val board: GamePlay) : MoveStrategy {

    /**
     * Root detection compares depth with this value, so it must not change while a search is
     * running.
     */
    private val searchDepth: Int = settings.AgentSettings.searchDepth(3)
    private val goatPlayer: Player = board.getPlayer(PlayerType.GOAT)
    private val goatsToPlace: Int = board.gameVariant().initialUnplacedPieceCount(PlayerType.GOAT)
    private val totalTigers: Int = board.gameVariant().initialPlacedPieceCount(PlayerType.TIGER)
    private val capturesToWin: Int = board.gameVariant().goatsToCapture()

    /**
     * Set only at the root (depth == searchDepth); null means the search recorded no move.
     */
    private var rootBestMove: IntArray? = null

    override fun bestMove(): IntArray {
        // Cleared first so a move from an earlier search is never returned.
        rootBestMove = null
        // The bounds lie far outside the ±10000 terminal scores. The returned score is discarded,
        // and only rootBestMove is used.
        minimax(
            searchDepth,
            true,
            -100000000,
            100000000
        )
        // Reached when the root position already scores exactly ±10000 or when no root move was
        // recorded.
        return rootBestMove ?: SimpleMoveAgent(board, 3).bestMove()
    }

    /**
     * Assigns a numerical score to the current board configuration.
     * Accounts for captured goats, available capture paths and empty points enclosed by goats.
     * @param depth Remaining depth in the search tree.
     * @return Evaluated integer score representing the board advantage.
     */
    fun evaluateBoard(depth: Int): Int {
        val movableTigers = board.movableTigers.size
        // This equals totalTigers only when no tiger can move.
        val gameOver = totalTigers - movableTigers == totalTigers
        if (gameOver) {
            // minimax treats exactly -10000 and 10000 as terminal, so these values must match its
            // check.
            return -10000 // Loss for the Tiger
        }
        val myGoats = goatPlayer.placedPieceCount + goatPlayer.unPlacedPieceCount
        // These are goats neither on the board nor in hand. For example, 20 to place with 14
        // placed and 1 in hand gives 5 lost.
        val goatsLost = goatsToPlace - myGoats
        val meWon = goatsLost == capturesToWin
        if (meWon) {
            return 10000 // Win for the Tiger
        }
        val tigerPositions = board.tigerPositions
        var safeEmpty = 0
        var captureThreats = 0
        // An empty point counts as enclosed only if every existing neighbour (-1 means none) holds
        // a goat. A point whose neighbours are all -1 also counts.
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
                        // A tiger at q could jump over the goat at n and land on i.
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
                        // Each jumps entry is {over, landing}, so a threat needs a goat to jump
                        // and an empty point to land on.
                        if (board.tigerPositions[q[0]] == PlayerType.GOAT.id() &&
                            board.tigerPositions[q[1]] == PlayerType.NONE.id()
                        ) {
                            captureThreats++
                        }
                    }
                }
            }
        }

        // For example, 2 movable tigers, 1 goat lost, 3 threats, 1 enclosed point and depth 2
        // give 60 + 70 + 30 - 70 - 2 = 88.
        var score = 0
        score += movableTigers * 30 // Bonus per tiger that can move
        score += goatsLost * 70  // Bonus for each captured goat
        score += captureThreats * 10 // Small bonus for available capture paths

        score -= safeEmpty * 70  // Penalty for each enclosed empty point
        score -= depth // Subtract the remaining search depth
        return score
    }

    /**
     * Implementation of the Minimax algorithm with Alpha-Beta Pruning.
     * Supports both the Goat placement phase and Tiger capture sequences.
     *
     * @param depth The remaining depth in the tree search.
     * @param isTiger True if it is the Tiger agent's turn to evaluate.
     * @param alpha Alpha bound for maximization pruning.
     * @param beta Beta bound for minimization pruning.
     * @return Evaluated score of the board configuration.
     */
    fun minimax(depth: Int, isTiger: Boolean, alpha: Int, beta: Int): Int {

        // The terminal check runs before the depth check, so won or lost positions are never
        // expanded.
        val evaluate = evaluateBoard(depth)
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
            // Only strict improvements replace the best score, so random order varies which of
            // several equal moves is kept.
            Collections.shuffle(moves)
            for (from in moves) {
                // Steps are {from, to} and jumps are {from, over, landing}, so size 3 marks a
                // capture.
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
                    // The player is read before tryMove, so undoTriedMove receives the value
                    // from this node.
                    val player = board.activePlayer
                    var score: Int
                    board.tryMove(move)
                    score = minimax(depth - 1, false, maximizingAlpha, maximizingBeta)
                    board.undoTriedMove(player, move)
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
                // While goats remain in hand, each entry of board.legalMoves is tried as a placement.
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
                    // Once the window closes, the remaining placements are skipped.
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
