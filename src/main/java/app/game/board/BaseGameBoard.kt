/*
 * Holds the state of a tigers-and-goats board and applies moves to it. The board is an IntArray of
 * owners, one per board point, with two Player objects that count placed and unplaced pieces and a
 * currentPlayer that alternates between them. A move is an IntArray: [-1, to] places a goat,
 * [from, to] is a step, and [from, over, to] is a tiger capture. makeMove applies one, swaps the
 * turn, decides the result, saves or deletes the stored game and repaints the tiger beads, while
 * tryMove and undoTriedMove change only the board so an agent can search ahead. Point objects from
 * getBoardModel hold the bead and hint views drawn on boardView. When a game ends, recordResult
 * writes local win counts (mode 1) or an online match record and leaderboard score (mode 3), once.
 */
package app.game.board

import app.resource.DrawableRes
import app.resource.IdRes
import app.resource.LayoutRes

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import databinding.BoardRoot

import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.OnlineMatchResult
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.tigerandgoats.model.GameData
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.Point

import settings.AgentSettings

import app.theme.AppTheme

import java.util.ArrayList
import java.util.Calendar

import kotlin.math.absoluteValue

abstract class BaseGameBoard(
    private val gameMode: Int,
    protected val activity: Activity,
    private val rootView: BoardRoot,
) : GamePlay {
    /**
     * One Point per board index, built by initBoard from the board model. Most methods dereference
     * entries with !!, so they expect every index to have a Point once initBoard has run.
     */
    @set:JvmName("viewPointsValue") protected lateinit var viewPoints: Array<Point?>
    /**
     * Owner of each board point. Writes use playerType.ordinal while reads compare with
     * PlayerType.id(), so the two must give the same number for each type.
     */
    @set:JvmName("positionStatusValue") protected lateinit var positionStatus: IntArray
    @set:JvmName("playerOneValue") protected lateinit var playerOne: Player
    @set:JvmName("playerTwoValue") protected lateinit var playerTwo: Player
    /**
     * Swapped by makeMove, tryMove, undoMove and undoTriedMove. getCurrentPlayer checks that it is
     * initialised, but most other methods read it directly and throw while it is unset.
     */
    @get:JvmName("currentPlayerValue") @set:JvmName("currentPlayerValue")
    protected lateinit var currentPlayer: Player
    /**
     * Set by makeMove when the side to move has no move. recordResult reads it through isBlocked()
     * to report a BLOCKED win or loss.
     */
    private var blocked: Boolean = false
    /**
     * Each call site halves these sizes before passing them to addBead or addHint, or, for the
     * tiger bead size, to the edge offset in initBoard.
     */
    private var goatBeadSize: Int = 0
    private var tigerBeadSize: Int = 0
    private var goatHintSize: Int = 0
    private var tigerHintSize: Int = 0
    private var playerHintSize: Int = 0
    private var tigerMoveHintSize: Int = 0
    private var emptyHintSize: Int = 0
    /**
     * While false, initBoard builds new players and firstMover. When true, the existing players,
     * for example from a restored game, are kept.
     */
    private var initialized: Boolean = false
    /**
     * Set once recordResult has deleted the save and recorded the result, so a later recordResult
     * records nothing twice.
     */
    private var stateDeleted = false
    /**
     * Needed as non-null by recordResult for a mode 3 win or draw, because the score is read with
     * !!. recordOnlineMatch skips writing a record while it is null.
     */
    private var opponentInfo: PlayerInfo? = null
    private var playerInfo: PlayerInfo? = null
    @get:JvmName("boardViewValue") @set:JvmName("boardViewValue")
    protected lateinit var boardView: ViewGroup
    @get:JvmName("resultValue") @set:JvmName("resultValue")
    protected var result: GameResult = GameResult.NONE
    /**
     * Read once when the board is built, so a theme change later does not restyle this board.
     */
    private var theme = AppTheme.getSelectedThemeOrDefault()
    /**
     * The theme's drawables for the piece views, under the names the variant boards use.
     */
    protected val rules = BoardRules()
    /**
     * A placeholder NONE player until initBoard sets the real first mover. getCurrentPlayer
     * returns it while currentPlayer is unset.
     */
    @set:JvmName("firstMoverValue") protected var firstMover: Player = Player(PlayerType.NONE, GameVariant.VARIANT_ONE, Player.PLAYER_ONE)
    private var message: String = ""
    private var playerName: String = ""
    /**
     * Step moves as "from+to" joined by "-". Example: 3→8 then 8→3 gives "3+8-8+3". It is written
     * only by appendMoveHistory and cleared by undoMove.
     */
    private var moveHistory: String = ""

    /**
     * The bead size, so pieces added later match the beads drawn by initBoard.
     */
    private fun beadSizeFor(type: PlayerType): Int {
        return if (type == PlayerType.TIGER) getTigerBeadSize() else getGoatBeadSize()
    }

    /**
     * Looks for the jump from `from` whose middle point is `over`. The middle must hold an
     * opponent piece and the landing point must be empty. The result has findCapture's layout,
     * [from, over, landing], and is null for goats or when no jump matches. Each jumpsFrom entry
     * is read as [over, landing].
     */
    private fun findCaptureMove(player: Player, from: Int, over: Int): IntArray? {
        if (player.playerType == PlayerType.GOAT) return null
        var result: IntArray? = null
        for (arrId in getBoardModel().jumpsFrom(from)) {
            if (over == arrId[0] &&
                getPositionStatusValue()[arrId[1]] == PlayerType.NONE.id() &&
                getPositionStatusValue()[arrId[0]] == player.opponentPlayerType().ordinal
            ) {
                result = IntArray(3)
                for (i in 0..2)
                    result[i] = -1
                result[0] = from
                result[1] = over
                result[2] = arrId[1]
                break
            }
        }
        return result
    }

    /**
     * True only if index holds a piece of the side to move and at least one neighbour is empty. A
     * -1 in neighborsOf marks a direction with no neighbour and is skipped.
     */
    private fun hasEmptyNeighbor(index: Int): Boolean {
        var result = false
        if (getPositionStatusValue()[index] == currentPlayer.playerType.ordinal) {
            for (nId in getBoardModel().neighborsOf(index)) {
                if (nId != -1 && getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    /**
     * Starts as true and becomes false when any move is found. The break only leaves the neighbour
     * loop, so the scan goes on, but the result cannot go back to true.
     */
    private fun isBlocked(player: Player): Boolean {
        var result = true
        for (index in getPositionStatusValue().indices) {
            // A goat with pieces still to place is not judged by its pieces. The else branch
            // counts any empty point as a possible placement.
            if (!(player.playerType == PlayerType.GOAT && player.unPlacedPieceCount > 0)) {
                if (getPositionStatusValue()[index] == player.playerType.ordinal) {
                    for (nId in getBoardModel().neighborsOf(index)) {
                        if (nId != -1) {
                            if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                                result = false
                                break
                            }

                            // Only a tiger can get free by jumping. jumpOver(index, nId) gives the
                            // point beyond nId as seen from index, and -1 when there is none.
                            if (getPositionStatusValue()[nId] == player.playerType.opponent().ordinal) {
                                if (player.playerType == PlayerType.TIGER) {
                                    val thirdIndex = getBoardModel().jumpOver(index, nId)
                                    if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.NONE.id()) {
                                        result = false
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (getPositionStatusValue()[index] == PlayerType.NONE.id()) {
                    result = false
                    break
                }
            }
        }
        return result
    }

    /**
     * Player one is the tiger when playerOneTiger is true, and the goat otherwise. currentPlayer is
     * not set here, so it must be assigned before any turn logic reads it, or the lateinit read
     * throws.
     */
    fun initBoard(playerOneTiger: Boolean) {
        if (!isInitialized()) {
            val firstPlayer =
                Player(if (playerOneTiger) PlayerType.TIGER else PlayerType.GOAT, gameVariant(), Player.PLAYER_ONE)
            setPlayerOne(firstPlayer)
            val secondPlayer =
                Player(if (playerOneTiger) PlayerType.GOAT else PlayerType.TIGER, gameVariant(), Player.PLAYER_TWO)
            setPlayerTwo(secondPlayer)
            // Goats move first: player two when player one is the tiger, else player one.
            setFirstMover(if (playerOneTiger) getPlayerTwoValue() else getPlayerOneValue())
        }
        // Insets the board by the line dimension plus half a tiger bead, so beads on the edge
        // points stay inside the view. Example: a 4px line and a 60px bead give offset 34, so
        // points span (34,34) to (width-34, height-34). boardView must already be laid out, or
        // width and height are zero.
        val offset = activity.resources.getDimension(R.dimen.line_2) + (getTigerBeadSize()) / 2
        val viewPoints = getBoardModel().createViewPoints(
            Point(offset, offset),
            Point(boardView.width - offset, boardView.height - offset)
        )
        setViewPoints(viewPoints)
        // The lines are drawn by BoardView, which is added to boardView before any bead.
        boardView.addView(BoardView(activity, getViewPointsValue(), gameVariant()))
        // Draws beads for pieces already in positionStatus, for example a restored game, so
        // setPositionStatus must be called before initBoard.
        for (index in getPositionStatusValue().indices) {
            if (getPositionStatusValue()[index] == PlayerType.TIGER.id() && getViewPointsValue()[index] != null) {
                getViewPointsValue()[index]!!.addBead(
                    createBeadView(PlayerType.TIGER),
                    getBoardView(), getTigerBeadSize() / 2
                )
            } else if (getPositionStatusValue()[index] == PlayerType.GOAT.id() && getViewPointsValue()[index] != null) {
                getViewPointsValue()[index]!!.addBead(
                    createBeadView(PlayerType.GOAT),
                    getBoardView(), getGoatBeadSize() / 2
                )
            }
        }
    }

    abstract fun createBeadView(type: PlayerType): View

    open fun getTigerBeadSize(): Int {
        return this.tigerBeadSize
    }

    open fun setTigerBeadSize(value: Int) {
        this.tigerBeadSize = value
    }

    open fun getGoatBeadSize(): Int {
        return this.goatBeadSize
    }

    open fun setGoatBeadSize(value: Int) {
        this.goatBeadSize = value
    }

    open fun getTigerHintSize(): Int {
        return this.tigerHintSize
    }

    open fun setTigerHintSize(value: Int) {
        this.tigerHintSize = value
    }

    open fun getGoatHintSize(): Int {
        return this.goatHintSize
    }

    open fun setGoatHintSize(value: Int) {
        this.goatHintSize = value
    }

    open fun getTigerMoveHintSize(): Int {
        return this.tigerMoveHintSize
    }

    open fun setTigerMoveHintSize(value: Int) {
        this.tigerMoveHintSize = value
    }

    open fun getPlayerHintSize(): Int {
        return this.playerHintSize
    }

    open fun setPlayerHintSize(value: Int) {
        this.playerHintSize = value
    }

    open fun getEmptyHintSize(): Int {
        return this.emptyHintSize
    }

    open fun setEmptyHintSize(value: Int) {
        this.emptyHintSize = value
    }

    open fun setInitialized(value: Boolean) {
        this.initialized = value
    }

    fun getBoardView(): ViewGroup {
        return this.boardView
    }

    fun setBoardView(value: ViewGroup) {
        this.boardView = value
    }

    fun getViewPointsValue(): Array<Point?> {
        return this.viewPoints
    }

    fun setViewPoints(value: Array<Point?>) {
        this.viewPoints = value
    }

    fun getPlayerOneValue(): Player {
        return this.playerOne
    }

    fun setPlayerOne(value: Player) {
        this.playerOne = value
    }

    fun getPlayerTwoValue(): Player {
        return this.playerTwo
    }

    fun setPlayerTwo(value: Player) {
        this.playerTwo = value
    }

    fun setCurrentPlayer(value: Player) {
        this.currentPlayer = value
    }

    open fun getFirstMoverValue(): Player {
        return this.firstMover
    }

    open fun setFirstMover(value: Player) {
        this.firstMover = value
    }

    fun getPositionStatusValue(): IntArray {
        return this.positionStatus
    }

    fun setPositionStatus(value: IntArray) {
        this.positionStatus = value
    }

    open fun isInitialized(): Boolean {
        return this.initialized
    }

    fun setResult(value: GameResult) {
        this.result = value
    }

    /**
     * Reverses a move applied by makeMove for the given agent. A reversed placement returns
     * the goat to the unplaced count.
     */
    override fun undoMove(agent: Player, arrId: IntArray) {
        // A two-element move is a placement when arrId[0] is -1 and a step otherwise. A
        // three-element move is a capture: the captured goat goes back on arrId[1] and the
        // opponent's placedPieceCount goes up again.
        if (arrId.size == 2) {
            if (arrId[0] == -1) {
                getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
                agent.unPlacedPieceCount = agent.unPlacedPieceCount + 1
                agent.placedPieceCount = agent.placedPieceCount - 1
            } else {
                getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
                getPositionStatusValue()[arrId[0]] = agent.playerType.ordinal
            }
        } else {
            getPositionStatusValue()[arrId[2]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[1]] = agent.playerType.opponent().ordinal
            getPositionStatusValue()[arrId[0]] =
                agent.playerType.ordinal
            val playerValue = getPlayer(agent.playerType.opponent())
            playerValue.placedPieceCount = playerValue.placedPieceCount + 1
        }
        // The whole history is dropped rather than its last entry, so isRepeatedPath starts again
        // from an empty history.
        moveHistory = ""
        // The turn goes back by the same type comparison makeMove uses, which needs the two
        // players to have different types.
        setCurrentPlayer(
            if (currentPlayer.playerType == getPlayerOneValue().playerType) getPlayerTwoValue() else getPlayerOneValue()
        )
        result = GameResult.IN_PROCESS
    }

    /**
     * Step moves only. True if fromId holds the mover's piece and toId is an empty neighbour of
     * it. Captures are handled by findCapture.
     */
    override fun isMoveAllowed(fromId: Int, toId: Int): Boolean {
        var result = false
        // -1 stands for "no point", for example when findNearestPoint finds nothing, so it is
        // rejected before indexing.
        if (fromId != -1 && toId != -1) {
            if (getPositionStatusValue()[fromId] == currentPlayer.playerType.ordinal) {
                for (nId in getBoardModel().neighborsOf(fromId)) {
                    if (toId == nId && getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                        result = true
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * toId is the landing point. Example: tiger at 6, goat at 7, point 8 empty and jumpsFrom(6)
     * holding [7, 8] make findCapture(6, 8) return [6, 7, 8]. Goats and any non-matching toId give
     * null.
     */
    override fun findCapture(fromId: Int, toId: Int): IntArray? {
        if (currentPlayer.playerType == PlayerType.GOAT) return null
        var result: IntArray? = null
        for (arrId in getBoardModel().jumpsFrom(fromId)) {
            if (toId == arrId[1] &&
                getPositionStatusValue()[arrId[1]] == PlayerType.NONE.id() &&
                getPositionStatusValue()[arrId[0]] == currentPlayer.opponentPlayerType().ordinal
            ) {
                result = IntArray(3)
                for (i in 0..2) {
                    result[i] = -1
                }
                result[0] = fromId
                result[1] = arrId[0]
                result[2] = toId
                break
            }
        }
        return result
    }

    override fun makeMove(arrId: IntArray) {
        if (arrId.size == 2) {
            // A placement takes one goat from the unplaced count to the placed count. A step just
            // empties its start point.
            if (arrId[0] == -1) {
                currentPlayer.unPlacedPieceCount = currentPlayer.unPlacedPieceCount - 1
                currentPlayer.placedPieceCount = currentPlayer.placedPieceCount + 1
            } else {
                getPositionStatusValue()[arrId[0]] = PlayerType.NONE.id()
            }
            getPositionStatusValue()[arrId[1]] = currentPlayer.playerType.ordinal
        } else {
            // A capture empties the start and the jumped point, puts the tiger on the landing
            // point and removes one placed goat.
            getPositionStatusValue()[arrId[0]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[2]] =
                currentPlayer.playerType.ordinal
            val playerValue = getPlayer(PlayerType.GOAT)
            playerValue.placedPieceCount = playerValue.placedPieceCount - 1
        }
        // History is kept only in mode 1 and only for moves by player two.
        if (gameMode == 1 && currentPlayer.position == Player.PLAYER_TWO) appendMoveHistory(arrId)
        setCurrentPlayer(
            if (currentPlayer.playerType == getPlayerOneValue().playerType) getPlayerTwoValue() else getPlayerOneValue()
        )

        // currentPlayer is now the side that must move next, and that side loses if it cannot go
        // on. Example: a variant starting with 20 goats, now 0 unplaced and 15 placed, has lost 5;
        // with goatsToCapture at 5 the goats lose.
        if (currentPlayer.playerType == PlayerType.GOAT) {
            if (gameVariant().initialUnplacedPieceCount(PlayerType.GOAT) -
                (currentPlayer.unPlacedPieceCount + currentPlayer.placedPieceCount) >=
                gameVariant().goatsToCapture() || isBlocked(currentPlayer)
            ) {
                // The blocked test is run again so that a loss by captures alone leaves blocked
                // false, and recordResult reports it as NORMAL, not BLOCKED.
                blocked = isBlocked(currentPlayer)
                result =
                    if (currentPlayer.position == Player.PLAYER_ONE) GameResult.PLAYER_TWO_WON else GameResult.PLAYER_ONE_WON
            }
        } else {
            if (isBlocked(currentPlayer)) {
                blocked = true
                result =
                    if (currentPlayer.position == Player.PLAYER_ONE) GameResult.PLAYER_TWO_WON else GameResult.PLAYER_ONE_WON
            }
        }

        // A finished game deletes the save. Otherwise modes 1 and 2 save a snapshot after every
        // move, with the type of the side to move, so a restore resumes on the right turn.
        if (result.isGameFinished()) {
            gameVariant().deleteGameState(activity, gameMode)
        } else {
            when (gameMode) {
                1, 2 -> {
                    val gameData = GameData(
                        getPositionStatusValue(),
                        getPlayerOneValue(),
                        getPlayerTwoValue(),
                        currentPlayer.playerType
                    )
                    gameVariant().saveGameState(activity, gameMode, gameData)
                }
            }
        }

        // Repaints every tiger after each move. A tiger with no move gets the trapped drawable,
        // and the others get the theme's tiger label. getPointView can be null when a point has no
        // bead, hence the safe calls.
        for (trapState in getTigerTrapStates()) {
            if (trapState.second) {
                val beadView =
                    getPointView(trapState.first)?.findViewById<ImageView>(IdRes.bead_image)
                beadView?.setImageDrawable(activity.resources.getDrawable(DrawableRes.tiger_trapped))
            } else {
                val beadView =
                    getPointView(trapState.first)?.findViewById<ImageView>(IdRes.bead_image)
                beadView?.setImageDrawable(activity.resources.getDrawable(getTheme().getPlayerTypeLabel(PlayerType.TIGER)))
            }
        }
    }

    /**
     * Makes the same board change and result check as makeMove, but leaves the history, the
     * saved state and the views untouched.
     */
    override fun tryMove(arrId: IntArray) {
        if (arrId.size == 2) {
            if (arrId[0] == -1) {
                currentPlayer.unPlacedPieceCount = currentPlayer.unPlacedPieceCount - 1
                currentPlayer.placedPieceCount = currentPlayer.placedPieceCount + 1
            } else {
                getPositionStatusValue()[arrId[0]] = PlayerType.NONE.id()
            }
            getPositionStatusValue()[arrId[1]] = currentPlayer.playerType.ordinal
        } else {
            getPositionStatusValue()[arrId[0]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[2]] =
                currentPlayer.playerType.ordinal
            val playerValue = getPlayer(PlayerType.GOAT)
            playerValue.placedPieceCount = playerValue.placedPieceCount - 1
        }
        setCurrentPlayer(
            if (currentPlayer.playerType == getPlayerOneValue().playerType) getPlayerTwoValue() else getPlayerOneValue()
        )

        // blocked is not written here, so a search leaves isBlocked() as the last real move set
        // it.
        if (currentPlayer.playerType == PlayerType.GOAT) {
            if (gameVariant().initialUnplacedPieceCount(PlayerType.GOAT) -
                (currentPlayer.unPlacedPieceCount + currentPlayer.placedPieceCount) >=
                gameVariant().goatsToCapture() || isBlocked(currentPlayer)
            ) {
                result =
                    if (currentPlayer.position == Player.PLAYER_ONE) GameResult.PLAYER_TWO_WON else GameResult.PLAYER_ONE_WON
            }
        } else {
            if (isBlocked(currentPlayer)) {
                result =
                    if (currentPlayer.position == Player.PLAYER_ONE) GameResult.PLAYER_TWO_WON else GameResult.PLAYER_ONE_WON
            }
        }
    }

    /**
     * A tiger is listed once, at its first step or jump found. Example: a tiger with two empty
     * neighbours adds its index once.
     */
    override fun getMovableTigers(): ArrayList<Int> {
        val result = ArrayList<Int>()
        for (index in getPositionStatusValue().indices) {
            if (getPositionStatusValue()[index] == PlayerType.TIGER.id()) {
                for (nId in getBoardModel().neighborsOf(index)) {
                    if (nId != -1) {
                        if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                            result.add(index)
                            break
                        }

                        if (getPositionStatusValue()[nId] == PlayerType.GOAT.id()) {
                            val thirdIndex = getBoardModel().jumpOver(index, nId)
                            if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.NONE.id()) {
                                result.add(index)
                                break
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Builds moves in the layouts makeMove takes. Tigers get steps [from, to] and captures [from,
     * over, landing].
     */
    override fun getLegalMoves(): ArrayList<IntArray> {
        val result = ArrayList<IntArray>()
        for (index in getPositionStatusValue().indices) {
            if (currentPlayer.playerType == PlayerType.TIGER) {
                if (currentPlayer.playerType.ordinal == getPositionStatusValue()[index]) {
                    for (nId in getBoardModel().neighborsOf(index)) {
                        if (nId != -1) {
                            if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                                result.add(intArrayOf(index, nId))
                            } else {
                                if (getPositionStatusValue()[nId] == currentPlayer.playerType.opponent().ordinal) {
                                    val thirdIndex = getBoardModel().jumpOver(index, nId)
                                    if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.NONE.id()) {
                                        result.add(intArrayOf(index, nId, thirdIndex))
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // While any goat is unplaced, goats may only place, so every empty point gives
                // [-1, index] and no steps are listed. Once all are placed, goats get steps only.
                if (currentPlayer.unPlacedPieceCount > 0) {
                    if (getPositionStatusValue()[index] == PlayerType.NONE.id()) {
                        result.add(intArrayOf(-1, index))
                    }
                } else if (currentPlayer.playerType.ordinal == getPositionStatusValue()[index]) {
                    for (nId in getBoardModel().neighborsOf(index)) {
                        if (nId != -1) {
                            if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                                result.add(intArrayOf(index, nId))
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns the live positionStatus array itself, with every point's owner, so writes through it
     * change the board.
     */
    override fun getTigerPositions(): IntArray {
        return getPositionStatusValue()
    }

    /**
     * Throws if the index has no Point, through !!.
     */
    override fun getPoint(index: Int): Point {
        return getViewPointsValue()[index]!!
    }

    // Index of the nearest board point within the distance limit, or -1
    override fun findNearestPoint(x: Int, y: Int): Int {
        var index: Int = -1
        var distance: Float = 32768f
        for (i in getViewPointsValue().indices) {
            if (distance >= (getViewPointsValue()[i]!!.x -
                        x).absoluteValue * (getViewPointsValue()[i]!!.x - x).absoluteValue +
                (getViewPointsValue()[i]!!.y - y).absoluteValue * (getViewPointsValue()[i]!!.y - y).absoluteValue
            ) {
                index = i
                distance =
                    (getViewPointsValue()[i]!!.x - x).absoluteValue * (getViewPointsValue()[i]!!.x - x).absoluteValue + (getViewPointsValue()[i]!!.y - y).absoluteValue * (getViewPointsValue()[i]!!.y - y).absoluteValue
            }
        }
        return index
    }

    override fun isBlocked(): Boolean {
        return blocked
    }

    override fun getResult(): GameResult {
        return result
    }

    /**
     * Reads the value stored by showMessage, while setPlayerName writes the value read by
     * getPlayerName.
     */
    override fun getMessage(): String {
        return message
    }

    override fun setPlayerName(value: String) {
        playerName = value
    }

    /**
     * Any type that does not match player one, NONE included, returns player two.
     */
    override fun getPlayer(playerType: PlayerType): Player {
        return if (getPlayerOneValue().playerType == playerType) getPlayerOneValue() else getPlayerTwoValue()
    }

    /**
     * Counts empty points where a tiger cannot land. Every existing neighbour must be a goat, with
     * no tiger on the far side of that goat, since that tiger could jump the goat onto this point.
     * An empty or tiger neighbour makes the point unsafe, and a point whose neighbours are all -1
     * counts as safe.
     */
    override fun countSafePoints(): Int {
        var count = 0
        for (index in getPositionStatusValue().indices) {
            if (getPositionStatusValue()[index] == PlayerType.NONE.id()) {
                var safe = true
                for (nId in getBoardModel().neighborsOf(index)) {
                    if (nId != -1) {
                        if (getPositionStatusValue()[nId] == PlayerType.GOAT.id()) {
                            val thirdIndex = getBoardModel().jumpOver(index, nId)
                            if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.TIGER.id()) {
                                safe = false
                                break
                            }
                        } else {
                            safe = false
                            break
                        }
                    }
                }
                if (safe) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * True if any jump from index has an opponent piece in the middle and an empty landing. It has
     * no break, so all jumps are scanned. For a goat to move it is always false.
     */
    open fun hasCaptureThreat(index: Int): Boolean {
        var result = false
        if (currentPlayer.playerType == PlayerType.GOAT) return result
        for (capture in getBoardModel().jumpsFrom(index)) {
            if (getPositionStatusValue()[capture[1]] == PlayerType.NONE.id() && getPositionStatusValue()[capture[0]] == currentPlayer.opponentPlayerType().ordinal) {
                result = true
            }
        }
        return result
    }

    /**
     * A point is movable if it holds a piece of the side to move and either steps to an empty
     * neighbour or can jump.
     */
    override fun canMoveFrom(index: Int): Boolean {
        var result = false
        if (index != -1) {
            if (getPositionStatusValue()[index] == currentPlayer.playerType.ordinal) {
                result = hasEmptyNeighbor(index) || hasCaptureThreat(index)
            }
        }
        return result
    }

    override fun endAsDraw() {
        // Acts only when result is IN_PROCESS. makeMove never sets that value, only setResult and
        // the undo methods do, so a board still at NONE is left as it is.
        if (result == GameResult.IN_PROCESS) {
            result = GameResult.DRAW
            recordResult()
        }
    }

    /**
     * The player to move once startGame (or a restore) has set it, and firstMover, the side
     * that moves first, before that.
     */
    override fun getCurrentPlayer(): Player {
        return if (this::currentPlayer.isInitialized) currentPlayer else getFirstMoverValue()
    }

    override fun removeBead(index: Int) {
        getViewPointsValue()[index]!!.removeBead(getBoardView())
    }

    override fun getPlayerName(): String {
        return playerName
    }

    /**
     * Reads the lateinit field without a check and throws while it is unset, unlike
     * getCurrentPlayer.
     */
    override fun getActivePlayer(): Player {
        return currentPlayer
    }

    /**
     * Counts the tigers that can still move, the same number as getMovableTigers().size.
     */
    override fun countMovableTigers(): Int {
        var count = 0
        for (index in getPositionStatusValue().indices) {
            if (getPositionStatusValue()[index] == PlayerType.TIGER.id()) {
                for (nId in getBoardModel().neighborsOf(index)) {
                    if (nId != -1) {
                        if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                            count++
                            break
                        } else {
                            if (getPositionStatusValue()[nId] == PlayerType.GOAT.id()) {
                                val thirdIndex = getBoardModel().jumpOver(index, nId)
                                if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.NONE.id()) {
                                    count++
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        return count
    }

    /**
     * Clears the old hints first, then marks the selected point with the side's piece view. Each
     * empty neighbour gets a hint, and for a tiger so does the landing point of each capture over
     * an adjacent goat.
     */
    override fun showMoveHints(index: Int) {
        clearHints()
        if (currentPlayer.playerType == PlayerType.TIGER) {
            getViewPointsValue()[index]!!.addHint(
                getPlayerView(currentPlayer.playerType),
                getBoardView(),
                getTigerMoveHintSize() / 2
            )
        } else {
            getViewPointsValue()[index]!!.addHint(
                getPlayerView(currentPlayer.playerType),
                getBoardView(),
                getPlayerHintSize() / 2
            )
        }
        for (nId in getBoardModel().neighborsOf(index)) {
            if (nId != -1) {
                if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                    getViewPointsValue()[nId]!!.addHint(
                        createHintView(),
                        getBoardView(),
                        getEmptyHintSize() / 2
                    )
                } else {
                    if (getPositionStatusValue()[nId] == currentPlayer.opponentPlayerType().ordinal) {
                        if (currentPlayer.playerType == PlayerType.TIGER) {
                            val captures = findCaptureMove(currentPlayer, index, nId)
                            if (captures != null) {
                                getViewPointsValue()[captures[2]]!!.addHint(
                                    createHintView(),
                                    getBoardView(),
                                    getEmptyHintSize() / 2
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun clearHints() {
        for (p in getViewPointsValue()) {
            // Every point must have a Point because of !!, so this relies on initBoard having
            // filled viewPoints.
            p!!.removeHint(getBoardView())
        }
    }

    override fun quitGame() {
        // The result is always PLAYER_ONE_LEFT. recordResult counts it as a loss in mode 1 and
        // reports it as a PLAYER_LEFT loss in mode 3. A finished game is left as it is.
        if (!result.isGameFinished()) {
            result = GameResult.PLAYER_ONE_LEFT
            recordResult()
        }
    }

    /**
     * Same reversal as undoMove, but the move history is kept.
     */
    override fun undoTriedMove(agent: Player, arrId: IntArray) {
        if (arrId.size == 2) {
            if (arrId[0] == -1) {
                getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
                agent.unPlacedPieceCount = agent.unPlacedPieceCount + 1
                agent.placedPieceCount = agent.placedPieceCount - 1
            } else {
                getPositionStatusValue()[arrId[1]] = PlayerType.NONE.id()
                getPositionStatusValue()[arrId[0]] = agent.playerType.ordinal
            }
        } else {
            getPositionStatusValue()[arrId[2]] = PlayerType.NONE.id()
            getPositionStatusValue()[arrId[1]] = agent.playerType.opponent().ordinal
            getPositionStatusValue()[arrId[0]] =
                agent.playerType.ordinal
            val playerValue = getPlayer(agent.playerType.opponent())
            playerValue.placedPieceCount = playerValue.placedPieceCount + 1
        }
        setCurrentPlayer(
            if (currentPlayer.playerType == getPlayerOneValue().playerType) getPlayerTwoValue() else getPlayerOneValue()
        )
        result = GameResult.IN_PROCESS
    }

    override fun showMessage(text: String) {
        message = text
    }

    open fun createHintView(): View {
        // Inflated with boardView as parent only for its layout params, with attachToRoot false.
        // The view comes back detached and is placed by the caller through addHint.
        val hintView =
            activity.layoutInflater.inflate(LayoutRes.navigation_item_row, getBoardView(), false)
        hintView.background = activity.resources.getDrawable(getTheme().getContainerButtonBg())
        return hintView
    }

    override fun createPieceView(index: Int, agent: Player): View {
        // The bead is sized by its type, so pieces added during play match the ones initBoard
        // drew.
        val piece = createBeadView(agent.playerType)
        getViewPointsValue()[index]!!.addBead(
            piece,
            getBoardView(), beadSizeFor(agent.playerType) / 2
        )
        return piece
    }

    override fun endByConnectionLoss() {
        if (!result.isGameFinished()) {
            result = GameResult.CONNECTION_LOST
            recordResult()
        }
    }

    override fun getPointView(index: Int): View? {
        // The bead view at that point, or null when the point has none.
        return getViewPointsValue()[index]!!.bead
    }

    override fun isEmptyPoint(index: Int): Boolean {
        return index != -1 && getPositionStatusValue()[index] == PlayerType.NONE.id()
    }

    override fun setOpponentInfo(info: PlayerInfo?) {
        this.opponentInfo = info
    }


    override fun setPlayerInfo(info: PlayerInfo?) {
        playerInfo = info
    }

    override fun getPlayerAt(position: Int): Player {
        return if (getPlayerOneValue().position == position) getPlayerOneValue() else getPlayerTwoValue()
    }

    fun getTheme(): AppTheme {
        return this.theme
    }

    override fun recordResult() {
        // stateDeleted makes this run once per board, so calls from quitGame, endAsDraw and
        // endByConnectionLoss cannot count the same game twice.
        if (!stateDeleted) {
            if (result.isGameFinished()) {
                gameVariant().deleteGameState(activity, gameMode)
                stateDeleted = true
                // Mode 2 only deletes the save. Mode 1 counts any finished result other than a
                // draw or a player one win as a loss, so PLAYER_TWO_WON and PLAYER_ONE_LEFT both
                // add to the lose count.
                when (gameMode) {
                    1 -> {
                        when (result) {
                            GameResult.DRAW ->
                                gameVariant().increasePlayerDrawCount(activity)

                            GameResult.PLAYER_ONE_WON ->
                                gameVariant().increasePlayerWinCount(activity)

                            else -> gameVariant().increasePlayerLoseCount(activity)
                        }
                    }

                    3 -> {
                        // The last played time is stored for every finished online game, before
                        // the result-specific reporting.
                        AgentSettings.setLastPlayedTime(activity, Calendar.getInstance().timeInMillis)
                        if (result == GameResult.CONNECTION_LOST) {
                            submitLeaderboardScore(GameResult.CONNECTION_LOST, 0)
                            recordOnlineMatch(
                                SDKGameResult.LOSE, 0,
                                SDKGameResultMethod.CONNECTION_ERROR, 0, 0
                            )
                        } else if (result == GameResult.PLAYER_ONE_LEFT) {
                            submitLeaderboardScore(GameResult.PLAYER_ONE_LEFT, 0)
                            recordOnlineMatch(
                                SDKGameResult.LOSE, 0,
                                SDKGameResultMethod.PLAYER_LEFT, 0, 0
                            )
                        } else if (result == GameResult.PLAYER_ONE_WON) {
                            // A win or a draw needs opponentInfo to be set, because the score is
                            // read with !! to compute the points won.
                            val pointsWon = AgentSettings.calculateScore(result, getOpponentInfo()!!.score)
                            submitLeaderboardScore(GameResult.PLAYER_ONE_WON, pointsWon)
                            // A win or loss is reported with the BLOCKED method while isBlocked()
                            // is true.
                            if (isBlocked()) {
                                recordOnlineMatch(
                                    SDKGameResult.WIN, pointsWon,
                                    SDKGameResultMethod.BLOCKED, 0, 0
                                )
                            } else {
                                recordOnlineMatch(
                                    SDKGameResult.WIN, pointsWon,
                                    SDKGameResultMethod.NORMAL, 0, 0
                                )
                            }
                        } else if (result == GameResult.PLAYER_TWO_WON) {
                            submitLeaderboardScore(GameResult.PLAYER_TWO_WON, 0)
                            if (isBlocked()) {
                                recordOnlineMatch(
                                    SDKGameResult.LOSE, 0,
                                    SDKGameResultMethod.BLOCKED, 0, 0
                                )
                            } else {
                                recordOnlineMatch(
                                    SDKGameResult.LOSE, 0,
                                    SDKGameResultMethod.NORMAL, 0, 0
                                )
                            }
                        } else if (result == GameResult.DRAW) {
                            val pointsWon = AgentSettings.calculateScore(result, getOpponentInfo()!!.score)
                            submitLeaderboardScore(GameResult.DRAW, pointsWon)
                            recordOnlineMatch(
                                SDKGameResult.DRAW, pointsWon,
                                SDKGameResultMethod.NORMAL, 0, 0
                            )
                        }
                    }
                }

            }
        }
    }

    /**
     * Writes nothing while opponentInfo is null. The player and opponent scores passed in by
     * recordResult are always 0.
     */
    private fun recordOnlineMatch(
        result: SDKGameResult,
        pointsWon: Int, method: SDKGameResultMethod, playerScore: Int, opponentScore: Int
    ) {

        if (getOpponentInfo() != null) {
            val matchResult = OnlineMatchResult.Builder()
                .opponentPlayerId(getOpponentInfo()!!.playerName)
                .opponentImg(getOpponentInfo()!!.imgUri)
                .playerScore(playerScore)
                .opponentScore(opponentScore)
                .gameResult(result)
                .gameResultMethod(method)
                .pointsWon(pointsWon)
                .opponentTotalScore(getOpponentInfo()!!.score)
                .gameVariant(gameVariant().id())
                .matchTime(Calendar.getInstance().timeInMillis)
                .build()
            PlayerDao.insertOnlineMatchResult(null, matchResult)
        }
    }

    private fun submitLeaderboardScore(result: GameResult, score: Int) {
        val leaderboardClient =
            SelriVioSDK.getInstance().leaderboardClient(activity)
        // A draw with no positive score still submits 10. Example: a score of 0 submits 10, and a
        // score of 25 submits 25. Only PLAYER_TWO_LEFT and PLAYER_ONE_WON count as wins, and every
        // other result submits a loss of 0.
        if (result == GameResult.DRAW) {
            leaderboardClient.submitScore(if (score > 0) score else 10, SDKGameResult.DRAW)
        } else if (result == GameResult.PLAYER_TWO_LEFT || result == GameResult.PLAYER_ONE_WON) {
            leaderboardClient.submitScore(score, SDKGameResult.WIN)
        } else {
            leaderboardClient.submitScore(0, SDKGameResult.LOSE)
        }
    }

    override fun getOpponentInfo(): PlayerInfo? {
        return opponentInfo
    }

    // Pairs each tiger's index with whether it has no move left
    open fun getTigerTrapStates(): ArrayList<Pair<Int, Boolean>> {
        // Uses the same move test as countMovableTigers. A tiger whose neighbours are all -1
        // counts as trapped.
        val trapStates = ArrayList<Pair<Int, Boolean>>()
        for (index in getPositionStatusValue().indices) {
            if (getPositionStatusValue()[index] == PlayerType.TIGER.id()) {
                var trapped = true
                for (nId in getBoardModel().neighborsOf(index)) {
                    if (nId != -1) {
                        if (getPositionStatusValue()[nId] == PlayerType.NONE.id()) {
                            trapped = false
                            break
                        } else {
                            if (getPositionStatusValue()[nId] == PlayerType.GOAT.id()) {
                                val thirdIndex = getBoardModel().jumpOver(index, nId)
                                if (thirdIndex != -1 && getPositionStatusValue()[thirdIndex] == PlayerType.NONE.id()) {
                                    trapped = false
                                    break
                                }
                            }
                        }
                    }
                }
                trapStates.add(Pair(index, trapped))
            }
        }
        return trapStates
    }

    // True if the move history already holds this back-and-forth sequence
    override fun isRepeatedPath(arrId: IntArray): Boolean {
        var result = false
        // Only steps are checked, so captures and placements always give false. Example: [3, 8]
        // builds "8+3-3+8-8+3" and matches a history holding the moves 8→3, 3→8, 8→3 in a row.
        // History is only filled in mode 1 for player two.
        if (arrId.size != 3 && arrId[0] != -1) {
            var movePath = ""
            movePath += "" + arrId[1] + "+" + arrId[0]
            movePath += "-" + arrId[0] + "+" + arrId[1]
            movePath += "-" + arrId[1] + "+" + arrId[0]
            result = moveHistory.contains(movePath)
        }
        return result
    }

    override fun highlightPoint(index: Int) {
        // A point that does not hold a tiger, even an empty one, is highlighted with a goat bead
        // at the goat hint size.
        val beadView =
            createBeadView(if (getPositionStatusValue()[index] == PlayerType.TIGER.id()) PlayerType.TIGER else PlayerType.GOAT)
        if (getPositionStatusValue()[index] == PlayerType.TIGER.id()) {
            getPoint(index).addHint(beadView, getBoardView(), getTigerHintSize() / 2)
        } else {
            getPoint(index).addHint(beadView, getBoardView(), getGoatHintSize() / 2)
        }
    }

    // Simple moves are appended; placements and captures clear the history
    private fun appendMoveHistory(arrId: IntArray) {
        // Example: "3+8" followed by the step 8→3 becomes "3+8-8+3". A capture or placement then
        // resets it to "".
        if (arrId.size == 3 || arrId[0] == -1) {
            moveHistory = ""
        } else {
            if (moveHistory != "") {
                moveHistory += "-"
            }
            moveHistory += arrId[0].toString() + "+" + arrId[1]
        }
    }

    /**
     * An inner class, so each call reads this board's theme and returns that theme's resource id
     * for the asked type.
     */
    inner class BoardRules {
        fun playerViewBackground(): Int = theme.getHintColor()
        fun tokenDrawable(type: PlayerType): Int = theme.getPlayerTypeIcon(type)
        fun beadBackground(type: PlayerType): Int = theme.getPlayerTypeLabel(type)
    }

}
