/*
 * Builds the ten-point board: it inflates tiger and goat views from the _10 layouts, keeps a
 * TenPointBoard as the board model and reports VARIANT_THREE. The init block either restores a
 * saved game that passes isValid for that variant, or fills a fresh position and lets the model
 * place the tigers, then sets icon sizes and calls initBoard last. The restored-or-fresh flag goes
 * through the inherited isInitialized and setInitialized, and startGame reads it.
 */
package app.game.board

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.board.BoardGraph
import app.board.TenPointBoard
import app.resource.IdRes
import app.resource.LayoutRes
import databinding.BoardRoot
import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.PlayerType

class Variant10Board(
    gameMode: Int,
    activity: Activity,
    rootView: BoardRoot,
    playerOneTiger: Boolean,
    loadSaved: Boolean,
) : BaseGameBoard(gameMode, activity, rootView) {


    /**
     * Any type other than TIGER gets the goat layout. Inflating with attachToRoot false gives
     * boardView's layout params but leaves adding the view to the caller.
     */
    override fun getPlayerView(player: PlayerType): View {
        val tokenView = if (player == PlayerType.TIGER) {
            activity.layoutInflater.inflate(LayoutRes.tiger_player_view_10, boardView, false)
        } else {
            activity.layoutInflater.inflate(LayoutRes.goat_player_view_10, boardView, false)
        }
        tokenView.background = activity.resources.getDrawable(rules.playerViewBackground())
        return tokenView
    }

    override fun isGameOver(): Boolean {
        return false
    }

    override fun createTokenView(player: PlayerType): View {
        val tokenView = if (player == PlayerType.TIGER) {
            activity.layoutInflater.inflate(LayoutRes.tiger_token_10, boardView, false)
        } else {
            activity.layoutInflater.inflate(LayoutRes.goat_token_10, boardView, false)
        }
        // The layout must contain token_image, because the non-null assertion throws otherwise.
        tokenView.findViewById<ImageView>(IdRes.token_image)!!.setImageDrawable(
            activity.resources.getDrawable(
                rules.tokenDrawable(player)
            )
        )
        return tokenView
    }


    /**
     * Must stay above the init block: Kotlin runs initializers in declaration order, so
     * getBoardModel() in init would find graph unassigned if this moved below it.
     */
    private var graph: BoardGraph = TenPointBoard()


    override fun getBoardModel(): BoardGraph {
        return graph
    }


    /**
     * Keys both the saved-game lookup and its isValid check in init, so another value here would
     * load and accept another variant's save.
     */
    override fun gameVariant(): GameVariant {
        return GameVariant.VARIANT_THREE
    }


    override fun createBeadView(player: PlayerType): View {
        val tokenView = if (player == PlayerType.TIGER) {
            activity.layoutInflater.inflate(LayoutRes.tiger_bead_10, boardView, false)
        } else {
            activity.layoutInflater.inflate(LayoutRes.goat_bead_10, boardView, false)
        }
        tokenView.background = activity.resources.getDrawable(rules.beadBackground(player))
        return tokenView
    }


    override fun addPlayerView(player: PlayerType, rootView: ViewGroup): View {
        val playerView = if (player == PlayerType.TIGER) {
            // Inflates against the given rootView, not boardView, so the returned view takes that
            // parent's layout params; it is still returned unattached.
            activity.layoutInflater.inflate(LayoutRes.tiger_token_10, rootView, false)
        } else {
            activity.layoutInflater.inflate(LayoutRes.goat_token_10, rootView, false)
        }
        playerView.findViewById<ImageView>(IdRes.token_image)!!.setImageDrawable(
            activity.resources.getDrawable(rules.tokenDrawable(player))
        )
        return playerView
    }

    /**
     * A restored game keeps the side to move from its saved data. Only a fresh game starts with
     * firstMover.
     */
    override fun startGame() {
        result = GameResult.IN_PROCESS
        if (!isInitialized()) {
            currentPlayer = firstMover
        }
    }

    init {
        // One slot per board point, the same count as positionStatus below.
        viewPoints = arrayOfNulls(10)
        // Restore a saved game only when it is valid for this variant
        if (loadSaved) {
            val data = gameVariant().loadSavedGameState(activity, gameMode)
            if (data != null && data.isValid(gameVariant())) {
                positionStatus = data.positionStatus
                playerOne = data.playerOne
                playerTwo = data.playerTwo
                // Any saved type that does not match playerOne's selects playerTwo, for example
                // GOAT when playerOne is the tiger.
                currentPlayer =
                    if (data.currentPlayerType == playerOne.playerType)
                        playerOne
                    else
                        playerTwo
                // With loadSaved true but null or invalid data, this is skipped and the next block
                // starts a fresh game.
                setInitialized(true)
            }
        }

        // Fresh game: every point empty, then the board model places the tigers
        if (!isInitialized()) {
            positionStatus = IntArray(10) { PlayerType.NONE.id() }
            getBoardModel().placeTigers(positionStatus)
        }

        // initBoard runs last, so the board view, positions, players and sizes are all assigned
        // before it starts.
        boardView = rootView.boardView
        setGoatBeadSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_20))
        setTigerBeadSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_28))
        setGoatHintSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_24))
        setTigerHintSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_32))
        setEmptyHintSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_23))
        setPlayerHintSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_24))
        setTigerMoveHintSize(activity.resources.getDimensionPixelOffset(R.dimen.icon_32))
        initBoard(playerOneTiger)
    }

}
