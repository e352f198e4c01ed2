/*
 * Runs a two-player, same-device game of tigers and goats on top of the shared game activity. It
 * turns board taps into placements, moves or captures, and hands them to the base class to
 * animate. When an animation ends, it applies the move and either switches the turn highlight or
 * shows the result popup. The resultShown flag is cleared when an animation starts and set again
 * when a turn is highlighted, so taps are ignored while a move is in flight. Back presses and
 * popup buttons all go through finishGame, which picks quit, restart, pause or an after-ad
 * variant.
 */
package com.selrivio.tigerandgoats.view.activity

import res.R
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import databinding.GameFinishBinding
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.SoundType
import app.game.board.GamePlay
import app.theme.AppTheme
import app.util.ErrorLogger
import app.util.FeedbackPlayer
import prefs.PreferenceStore
import ui.ClickFeedback
import app.lornezo.LorneZoManager
import gameplay.BaseGameActivity

/**
 * Both sides are played by people on one screen, so no AI move is ever requested. Each finished
 * animation hands control straight back to handleTouch for the next player.
 */
class MultiPlayerGamePlayActivity : BaseGameActivity() {
    /**
     * Board index of the piece picked for the next move, or -1 if none is picked. It is reset to
     * -1 whenever a turn is highlighted, so a selection never carries over to the other player.
     */
    private var selectedIndex = -1
    private var hintsEnabled = false

    /**
     * Draws player one's icon and turn label and puts the highlight background and note colour on
     * player two's side. It sets resultShown to true, which lets handleTouch accept taps again.
     */
    private fun highlightPlayerOneTurn() {
        resultShown = true

        selectedIndex = -1
        binding.ivPlayerImage.background =
            resources.getDrawable(selectedTheme.getPlayerIcon(Player.PLAYER_ONE))
        binding.ivOpponentImage.background = resources.getDrawable(selectedTheme.highlightBg)
        binding.ivPlayerOneTurn.setImageDrawable(
            resources.getDrawable(
                selectedTheme.getPlayerLabel(
                    Player.PLAYER_ONE
                )
            )
        )
        binding.ivPlayerTwoTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
    }

    /**
     * Mirror of highlightPlayerOneTurn for player two. It also re-enables input by setting
     * resultShown to true.
     */
    private fun highlightPlayerTwoTurn() {
        selectedIndex = -1
        binding.ivPlayerImage.background = resources.getDrawable(selectedTheme.highlightBg)
        binding.ivOpponentImage.background = resources.getDrawable(
            selectedTheme.getPlayerIcon(Player.PLAYER_TWO)
        )
        binding.ivPlayerOneTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
        binding.ivPlayerTwoTurn.setImageDrawable(
            resources.getDrawable(
                selectedTheme.getPlayerLabel(Player.PLAYER_TWO)
            )
        )
        resultShown = true
    }

    /**
     * Called by the base class after animateMove or animateBeat finishes. The move is applied to
     * the game state only here, so the board data and the drawing change together.
     */
    override fun onMoveAnimationEnd(move: IntArray) {
        gameState!!.makeMove(move)
        updatePieceCounters()
        // The point to highlight is the move's last entry. A placement or plain move like [-1, 7]
        // or [3, 7] has two entries and highlights 7. A longer move, for example a capture of
        // three entries, highlights move[2].
        gameState!!.highlightPoint(if (move.size == 2) move[1] else move[2])
        // A finished game shows the result popup and leaves resultShown unchanged, so handleTouch
        // keeps ignoring taps while the popup is up.
        if (gameState!!.result.isGameFinished()) {
            showGameOverPopup()
        } else if (gameState!!.getActivePlayer().position == Player.PLAYER_ONE) {
            highlightPlayerOneTurn()
        } else {
            highlightPlayerTwoTurn()
        }
    }

    /**
     * Back is ignored while an ad or the overlay is showing, or before startGame has created the
     * game state. Otherwise the outcome depends on whether the game is over and whether a popup is
     * open.
     */
    override fun onBackPressed() {
        if (isAdShowing()) {
            return
        }
        if (binding.overlayView.visibility == View.VISIBLE) {
            return
        }
        if (gameState == null) {
            return
        }
        // After the game ends, an open result popup quits through the after-ad path. With no popup
        // open, the game quits directly.
        if (gameState!!.result.isGameFinished()) {
            if (binding.popupContainer.visibility == View.VISIBLE) {
                finishGame(ACTION_QUIT_AFTER_AD)
            } else {
                finishGame(ACTION_QUIT)
            }
        } else {
            // During play, a first back press closes an open popup. Otherwise it goes through
            // ACTION_PAUSE_GAME, which opens the pause popup.
            if (binding.popupContainer.visibility == View.VISIBLE) {
                hidePopup()
            } else {
                finishGame(ACTION_PAUSE_GAME)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreenView("MultiPlayerGamePlayActivity")
        // Despite its name, the restart button opens the quit confirmation popup. It does not
        // restart at once.
        binding.ivRestart.setOnClickListener {
            ClickFeedback.animateClick(binding.ivRestart, this) {
                showQuitPopup()
            }
        }
        binding.ivLeaveGame.setOnClickListener {
            ClickFeedback.animateClick(binding.ivLeaveGame, this) {
                onBackPressed()
            }
        }
    }

    /**
     * Acts only on ACTION_UP and always returns true, so every touch is consumed. Taps are dropped
     * while an animation is running (resultShown false), before the game exists, after a result,
     * or when no board point is near the finger.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (!resultShown || gameState == null) {
                return true
            }
            if (gameState!!.result != GameResult.IN_PROCESS) {
                return true
            }
            val index = gameState!!.findNearestPoint(event.x.toInt(), event.y.toInt())
            if (index == -1) {
                return true
            }
            // While the active side still has pieces to place, a tap on an empty point places one,
            // encoded with -1 as the "from" index. Taps on occupied points are ignored in this
            // phase.
            if (gameState!!.getActivePlayer().unPlacedPieceCount > 0) {
                if (gameState!!.isEmptyPoint(index)) {
                    val move = intArrayOf(-1, index)
                    resultShown = false
                    animateMove(move)
                }
            } else {
                // A tap on one of the active side's movable pieces selects it and shows its move
                // hints. Tapping another own piece simply moves the selection.
                if (gameState!!.canMoveFrom(index)) {
                    selectedIndex = index
                    gameState!!.showMoveHints(selectedIndex)
                } else if (selectedIndex != -1) {
                    if (gameState!!.isMoveAllowed(selectedIndex, index)) {
                        val move = intArrayOf(selectedIndex, index)
                        // Clearing resultShown before animating blocks further taps until
                        // onMoveAnimationEnd highlights the next turn.
                        resultShown = false
                        animateMove(move)
                    } else {
                        val beats = gameState!!.findCapture(selectedIndex, index)
                        if (beats != null) {
                            resultShown = false
                            animateBeat(beats)
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Builds the game state, sets the piece-type labels, and starts play.
     */
    override fun startGame() {
        // The board must be measured before the game can be created. Until it has a height, this
        // retries every 50 ms. For example, a board still at height 0 reschedules itself until
        // layout gives it a size.
        if (binding.boardView.height <= 0) {
            binding.boardView.postDelayed({ startGame() }, 50)
            return
        }
        // currentPlayer is always GOAT here, so the boolean passed to createGame is false. The
        // "Resume_game" extra decides whether a saved game is resumed.
        currentPlayer = PlayerType.GOAT

        gameState = GamePlay.createGame(
            GameVariant.selectedGameVariant(),
            this,
            binding, 2,
            currentPlayer == PlayerType.TIGER,
            intent.getBooleanExtra("Resume_game", false)
        )

        // Player one's panel shows whichever piece type the created game gave to PLAYER_ONE, and
        // the opponent panel shows the other type.
        if (gameState!!.getPlayer(PlayerType.GOAT).position == Player.PLAYER_ONE) {
            binding.ivPlayerPieceType.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeLabel(
                        PlayerType.GOAT
                    )
                )
            )
            binding.ivOpponentPieceType.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeLabel(
                        PlayerType.TIGER
                    )
                )
            )
        } else {
            binding.ivPlayerPieceType.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeLabel(
                        PlayerType.TIGER
                    )
                )
            )
            binding.ivOpponentPieceType.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeLabel(PlayerType.GOAT)
                )
            )
        }

        gameState!!.showMessage(resources.getString(R.string.preparing_for_the_game))
        gameState!!.setPlayerName(resources.getString(R.string.player_one))

        // Load hints count
        run {
            // Hints count as enabled once the stored count reaches 3. For example, a count of 2
            // gives false and 3 gives true. A missing preference reads as 0.
            val hintCount = PreferenceStore.getInt(this, "PREF_HINT_COUNT", 0)
            hintsEnabled = hintCount >= 3
        }

        updatePieceCounters()
        beginGame()
    }

    /**
     * Single exit point for every quit, restart and pause path. Any exception is logged rather
     * than thrown, so a failure here leaves the activity where it is.
     */
    override fun finishGame(action: Int) {
        try {
            if (action == ACTION_PLAY_AGAIN) {
                clearKeepScreenOn()

                // Play again starts a fresh instance of this activity and finishes the current
                // one. The new game comes from a new startGame call, not from reusing this state.
                val newGameIntent = Intent(this, MultiPlayerGamePlayActivity::class.java)
                startActivity(newGameIntent)
                finish()
            } else if (action == ACTION_QUIT) {
                clearKeepScreenOn()

                finish()
            } else if (action == ACTION_QUIT_AFTER_AD) {
                // The after-ad actions pass the plain action to finishAfterAd, which is expected
                // to call back here with ACTION_QUIT or ACTION_PLAY_AGAIN.
                finishAfterAd(ACTION_QUIT)
            } else if (action == ACTION_PLAY_AGAIN_AFTER_AD) {
                finishAfterAd(ACTION_PLAY_AGAIN)
            } else if (action == ACTION_PAUSE_GAME) {
                // Pausing a game that has already finished turns into a quit. Only a game still in
                // play gets the pause popup.
                if (gameState!!.result.isGameFinished()) {
                    finishGame(ACTION_QUIT_AFTER_AD)
                } else {
                    showPausePopup()
                }
            }
        } catch (err: Exception) {
            ErrorLogger.logException(MultiPlayerGamePlayActivity::class.java.simpleName, err)
        }
    }

    /**
     * Starts the game state and highlights whichever side moves first. That also sets resultShown,
     * so the first tap is accepted.
     */
    private fun beginGame() {
        gameState!!.startGame()
        val player = gameState!!.getActivePlayer().position
        if (player == Player.PLAYER_ONE) {
            highlightPlayerOneTurn()
        } else if (gameState!!.getActivePlayer().position == Player.PLAYER_TWO) {
            highlightPlayerTwoTurn()
        }
    }

    private fun showQuitPopup() {
        // The popup view is shared and reused, so it is detached from any earlier parent before
        // being added again. Adding a view that already has a parent would throw.
        if (nativeAdBinding!!.root.parent != null) {
            removePopupView()
        }

        populateNativeAd()
        val theme = AppTheme.current()
        nativeAdBinding!!.popupBackground.background = resources.getDrawable(theme.waitingRoomBg)
        nativeAdBinding!!.popupForeground.background = resources.getDrawable(theme.gridItemFg)
        nativeAdBinding!!.tvQuitCTA.background = resources.getDrawable(theme.primaryShareBg)
        nativeAdBinding!!.tvActionTitle.setTextColor(resources.getColor(theme.titleColor))
        nativeAdBinding!!.tvPauseCTA.visibility = View.VISIBLE
        nativeAdBinding!!.tvActionTitle.text = resources.getString(R.string.want_to_quit_this_table)
        nativeAdBinding!!.tvQuitCTA.text = resources.getString(R.string.yes_quit_best_of_luck)
        nativeAdBinding!!.tvPauseCTA.text = resources.getString(R.string.no_continue_playing)
        // This button quits the current game and then takes the PLAY_AGAIN_AFTER_AD path, which
        // restarts the game after the ad.
        nativeAdBinding!!.tvQuitCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvQuitCTA, this) {
                hidePopup()
                // The current game is quit before the restart is requested, so the result logged
                // below describes this abandoned game.
                gameState!!.quitGame()

                Analytics.logEvent(
                    "MultiPlayerResult",
                    "MultiPlayerResult",
                    "MultiPlayerResult_Restarted",
                    "Restarted"
                )
                // The FirstMultiPResult event is logged once per install. The flag is set right
                // after it, so later results skip this block.
                if (!Analytics.getBooleanPref(
                        this@MultiPlayerGamePlayActivity,
                        "FIRSTTIME_MULTIPLAYER_RESULT"
                    )
                ) {
                    Analytics.logEvent(
                        "FirstMultiPResult",
                        "FirstMultiPResult",
                        "FirstMultiPResult_Restarted",
                        "Restarted"
                    )
                    Analytics.setBooleanPref(
                        this@MultiPlayerGamePlayActivity,
                        "FIRSTTIME_MULTIPLAYER_RESULT",
                        true
                    )
                }
                finishGame(ACTION_PLAY_AGAIN_AFTER_AD)
            }
        }
        nativeAdBinding!!.ivActionClose.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.ivActionClose, this) {
                hidePopup()
            }
        }
        nativeAdBinding!!.tvPauseCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvPauseCTA, this) {
                hidePopup()
            }
        }
        binding.popupContainer.addView(nativeAdBinding!!.root)
        LorneZoManager.scaleInPopup(nativeAdBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Builds the pause popup on the same reused view as showQuitPopup, rebinding every button
     * listener so none from the quit popup remains. Its quit button logs a mid-game exit and quits
     * after an ad.
     */
    private fun showPausePopup() {
        if (nativeAdBinding!!.root.parent != null) {
            removePopupView()
        }

        populateNativeAd()
        val theme = AppTheme.current()
        nativeAdBinding!!.popupBackground.background = resources.getDrawable(theme.waitingRoomBg)
        nativeAdBinding!!.popupForeground.background = resources.getDrawable(theme.gridItemFg)
        nativeAdBinding!!.tvQuitCTA.background = resources.getDrawable(theme.primaryShareBg)
        nativeAdBinding!!.tvActionTitle.setTextColor(resources.getColor(theme.titleColor))
        nativeAdBinding!!.tvPauseCTA.visibility = View.VISIBLE
        nativeAdBinding!!.tvActionTitle.text = resources.getString(R.string.pause)
        nativeAdBinding!!.tvQuitCTA.text = resources.getString(R.string.quit_game)
        nativeAdBinding!!.tvPauseCTA.text = resources.getString(R.string.continue_str)
        nativeAdBinding!!.tvQuitCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvQuitCTA, this) {
                hidePopup()
                gameState!!.quitGame()

                Analytics.logEvent(
                    "MultiPlayerResult",
                    "MultiPlayerResult",
                    "MultiPlayerResult_LeftInMiddle",
                    "LeftInMiddle"
                )
                if (!Analytics.getBooleanPref(
                        this@MultiPlayerGamePlayActivity,
                        "FIRSTTIME_MULTIPLAYER_RESULT"
                    )
                ) {
                    Analytics.logEvent(
                        "FirstMultiPResult",
                        "FirstMultiPResult",
                        "FirstMultiPResult_LeftInMiddle",
                        "LeftInMiddle"
                    )
                    Analytics.setBooleanPref(
                        this@MultiPlayerGamePlayActivity,
                        "FIRSTTIME_MULTIPLAYER_RESULT",
                        true
                    )
                }
                finishGame(ACTION_QUIT_AFTER_AD)
            }
        }
        // The continue button logs a pause and then still goes through ACTION_QUIT_AFTER_AD, so it
        // leaves this screen as well. Only the close icon returns to the board.
        nativeAdBinding!!.tvPauseCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvPauseCTA, this) {
                hidePopup()
                Analytics.logEvent(
                    "MultiPlayerResult",
                    "MultiPlayerResult",
                    "MultiPlayerResult_Pause",
                    "Pause"
                )
                finishGame(ACTION_QUIT_AFTER_AD)
            }
        }
        nativeAdBinding!!.ivActionClose.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.ivActionClose, this) {
                hidePopup()
            }
        }
        binding.popupContainer.addView(nativeAdBinding!!.root)
        LorneZoManager.scaleInPopup(nativeAdBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Inflates a new result view every time it is called, themes it, fills its title and message
     * from the game result, and logs the outcome. A draw logs only the general result event, while
     * a win by either side also logs the first-time event once.
     */
    private fun showGameOverPopup() {
        val gameFinishBinding: GameFinishBinding = GameFinishBinding.inflate(layoutInflater)
        val theme = AppTheme.current()
        gameFinishBinding.resultPopupBackground.background = resources.getDrawable(theme.waitingRoomBg)
        gameFinishBinding.resultPopupContainer.background = resources.getDrawable(theme.gridItemFg)
        gameFinishBinding.tvResultCTA.background = resources.getDrawable(theme.primaryShareBg)
        gameFinishBinding.tvResultTitle.setTextColor(resources.getColor(theme.titleColor))
        gameFinishBinding.tvResultMessage.setTextColor(resources.getColor(theme.titleColor))
        gameFinishBinding.tvResultPoints.setTextColor(resources.getColor(theme.titleColor))
        gameFinishBinding.tvResultMessage.visibility = View.VISIBLE
        gameFinishBinding.ivResultImage.visibility = View.INVISIBLE
        gameFinishBinding.tvResultCTA.text = "PLAY AGAIN"
        gameFinishBinding.tvResultCTA.setOnClickListener {
            ClickFeedback.animateClick(gameFinishBinding.tvResultCTA, this) {
                hidePopup()
                finishGame(ACTION_PLAY_AGAIN_AFTER_AD)
            }
        }
        FeedbackPlayer.playSound(this, SoundType.WIN_GAME)
        gameFinishBinding.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.ic_result))
        if (gameState!!.result === GameResult.DRAW) {
            gameFinishBinding.tvResultTitle.text = resources.getString(R.string.game_draw)
            gameFinishBinding.tvResultMessage.text = resources.getString(R.string.no_possible_moves)
            Analytics.logEvent(
                "MultiPlayerResult",
                "MultiPlayerResult",
                "MultiPlayerResult_Draw",
                "Draw"
            )
        } else if (gameState!!.result === GameResult.PLAYER_ONE_WON) {
            gameFinishBinding.tvResultTitle.text = "Player One Won..."
            // The "No possible Moves." message is shown only when the game reports that the loser
            // is blocked. Otherwise the message keeps the layout's default text.
            if (gameState!!.isBlocked) {
                gameFinishBinding.tvResultMessage.text = "No possible Moves."
            }
            Analytics.logEvent(
                "MultiPlayerResult",
                "MultiPlayerResult",
                "MultiPlayerResult_Won",
                "Won"
            )
            if (!Analytics.getBooleanPref(
                    this@MultiPlayerGamePlayActivity,
                    "FIRSTTIME_MULTIPLAYER_RESULT"
                )
            ) {
                Analytics.logEvent(
                    "FirstMultiPResult",
                    "FirstMultiPResult",
                    "FirstMultiPResult_Won",
                    "Won"
                )
                Analytics.setBooleanPref(
                    this@MultiPlayerGamePlayActivity,
                    "FIRSTTIME_MULTIPLAYER_RESULT",
                    true
                )
            }
        } else {
            gameFinishBinding.tvResultTitle.text = "Player Two Won..."
            if (gameState!!.isBlocked) {
                gameFinishBinding.tvResultMessage.text = "No possible Moves."
            }
            Analytics.logEvent(
                "MultiPlayerResult",
                "MultiPlayerResult",
                "MultiPlayerResult_Won",
                "Won"
            )
            if (!Analytics.getBooleanPref(
                    this@MultiPlayerGamePlayActivity,
                    "FIRSTTIME_MULTIPLAYER_RESULT"
                )
            ) {
                Analytics.logEvent(
                    "FirstMultiPResult",
                    "FirstMultiPResult",
                    "FirstMultiPResult_Won",
                    "Won"
                )
                Analytics.setBooleanPref(
                    this@MultiPlayerGamePlayActivity,
                    "FIRSTTIME_MULTIPLAYER_RESULT",
                    true
                )
            }
        }
        // The opponent and bottom panels are hidden so the board area is clear behind the result
        // popup.
        binding.opponentPanel.visibility = View.GONE
        binding.ivOpponentImage.visibility = View.GONE
        binding.bottomPanel.visibility = View.GONE
        binding.ivOpponentPieceType.visibility = View.GONE
        binding.popupContainer.addView(gameFinishBinding.root)
        binding.popupContainer.visibility = View.VISIBLE
        // The popup starts invisible and slides in 200 ms later, after the view has been added and
        // laid out. scheduleResultReveal then continues the reveal.
        gameFinishBinding.clResultPopupRoot.visibility = View.INVISIBLE
        gameFinishBinding.root.postDelayed({
            // Slide the popup in after a brief delay
            LorneZoManager.slideInPopup(gameFinishBinding.clResultPopupRoot)

            scheduleResultReveal(gameFinishBinding)
        }, 200)
        // Closing the result popup quits after an ad. PLAY AGAIN, by contrast, restarts after an
        // ad.
        gameFinishBinding.ivResultClose.setOnClickListener {
            ClickFeedback.animateClick(gameFinishBinding.ivResultClose, this) {
                hidePopup()
                finishGame(ACTION_QUIT_AFTER_AD)
                Analytics.logEvent(
                    "MultiPlayerCloseClicked",
                    "MultiPlayerCloseClicked",
                    "MultiPlayerCloseClicked",
                    "MultiPlayerCloseClicked"
                )
            }
        }
    }

    override fun getAppOpenAdView(): View =
        binding.appOpenAdLoader.appopenAdLoaderView

    /**
     * Action codes understood by finishGame. Any other value falls through every branch and does
     * nothing.
     */
    companion object {
        const val ACTION_QUIT = 1
        const val ACTION_QUIT_AFTER_AD = 2
        const val ACTION_PLAY_AGAIN_AFTER_AD = 3
        const val ACTION_PLAY_AGAIN = 4
        const val ACTION_PAUSE_GAME = 6
    }
}
