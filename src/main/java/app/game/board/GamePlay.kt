package app.game.board

import android.view.View
import android.view.ViewGroup
import app.board.BoardGraph
import app.board2.Variant10Board
import app.board2.Variant23Board
import app.board2.Variant25Board
import databinding.BoardRoot
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.Point
import gameplay.BaseGameActivity

/**
 * Every board variant implements this contract, so callers can drive a game without knowing which
 * board layout is in use.
 */
interface GamePlay {

    val playerInfo: PlayerInfo

    val playerName: String

    fun getPlayerView(winner: PlayerType): View?
    fun refreshBoard()
    fun isValidPath(path: IntArray): Boolean
    fun startGame()
    fun getPlayerAt(index: Int): Player?
    fun updatePlayerInfo(playerInfo: PlayerInfo)
    fun highlightPoint(pointIndex: Int)
    fun movePiece(player: Player, path: IntArray)
    fun getScore(): Int
    fun isPieceAt(pointIndex: Int): Boolean
    fun endTurn()
    fun undoMove()
    fun getPlayer(type: PlayerType): Player
    fun getPoint(pointIndex: Int): Point?
    fun gameVariant(): GameVariant
    fun isGameOver(): Boolean
    fun getResult(): GameResult
    fun getBoardModel(): BoardGraph
    fun getMoves(): ArrayList<Move>
    fun getPieces(): ArrayList<Piece>
    fun getCurrentTurn(): Int
    fun getCurrentPlayer(): Player
    fun getOpponentPlayer(): Player
    fun quitGame()
    fun isCaptured(pointIndex: Int): Boolean
    fun setTurn(turn: Int)
    fun createTokenView(playerType: PlayerType): View?
    fun createPieceView(pieceId: Int, player: Player): View
    fun addPlayerView(playerType: PlayerType, playerView: ViewGroup): View?
    fun setLevel(level: Int)
    fun setPlayerInfo(playerInfo: PlayerInfo)
    fun getTigerPositions(): IntArray
    fun resetBoard()
    fun countPieces(pieceId: Int, level: Int): Int
    fun isMoveAllowed(movedFrom: Int, movedTo: Int): Boolean
    fun highlightMoves(allowedMoves: IntArray?)
    fun highlightCaptures(allowedCaptures: IntArray)
    fun getPointView(index: Int): View?
    fun getNeighbors(pointIndex: Int, minDistance: Int): IntArray
    fun applyMove(player: Player, path: IntArray)
    fun showMessage(message: String)
    fun getStatusText(): String
    fun isRunning(): Boolean
    fun reset()
    fun setPlayerName(opponentName: String)

    companion object GameFactory {
        // isResumed defaults to false, so a call without it starts a new game. level, activity,
        // boardView, isVSComputer and isResumed are passed unchanged, in the same order, to every
        // board.
        fun createGame(
            gameVariant: GameVariant,
            activity: BaseGameActivity,
            boardView: BoardRoot,
            level: Int,
            isVSComputer: Boolean,
            isResumed: Boolean = false,
        ): GamePlay {
            // This when has no else branch, so a new GameVariant value will not compile until it
            // is mapped here. Each board class must match the point set BoardView draws for the
            // same variant: 25, 23 and 10 points.
            return when (gameVariant) {
                GameVariant.VARIANT_ONE -> {
                    Variant25Board(
                        level,
                        activity,
                        boardView,
                        isVSComputer,
                        isResumed
                    )
                }

                GameVariant.VARIANT_TWO -> {
                    Variant23Board(
                        level,
                        activity,
                        boardView,
                        isVSComputer,
                        isResumed
                    )
                }

                GameVariant.VARIANT_THREE -> {
                    Variant10Board(
                        level,
                        activity,
                        boardView,
                        isVSComputer,
                        isResumed
                    )
                }
            }
        }
    }

}
