/*
 * Runs a single-player game in which the human plays PLAYER_ONE and a MoveStrategy computer plays
 * PLAYER_TWO, using the board, popups and ads that BaseGameActivity provides. startGame builds the
 * GamePlay once the board is laid out, and then turns alternate: a tap in handleTouch or a move
 * computed on a worker thread becomes an animation, and onMoveAnimationEnd records it in
 * moveHistory, applies it and starts the next turn. resultShown gates input: it is cleared while
 * an animation or a computer search runs, and it is set again when startPlayerOneTurn or
 * startPlayerTwoTurn begins a turn. Undo pops the computer's last move and then the player's move
 * from moveHistory and plays both backwards, and it is paid for with reward points that a rewarded
 * ad can top up. Menus, the result screen, the reward offer and the ad waiting dialog are all
 * added to popupContainer, and finishGame decides whether leaving shows an ad first, restarts or
 * just ends the activity.
 */
package com.selrivio.tigerandgoats.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast

import app.game.board.GamePlay
import app.agent.MoveStrategy
import app.theme.AppTheme
import app.util.ErrorLogger
import app.util.FeedbackPlayer
import ui.ClickFeedback
import app.lornezo.LorneZoManager
import ads.rewarded.RewardedAdListener
import gameplay.BaseGameActivity
import databinding.GameFinishBinding
import databinding.RewardDialogBinding
import databinding.LoadingBinding

import analytics.Analytics
import ads.AdGate
import settings.AgentSettings
import prefs.PreferenceStore

import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.SoundType

import java.util.LinkedList

import kotlin.math.abs

class SinglePlayerGamePlayActivity : BaseGameActivity() {

    /**
     * Board point the player picked to move from. -1 means nothing is selected, and every turn
     * start resets it to -1.
     */
    private var selectedIndex = -1
    /**
     * Set while an undo animation chain runs, so undoMove cannot start a second chain. It is
     * cleared only when the player-one half of the chain finishes.
     */
    private var undoPending = false
    /**
     * Holds 2 only until startGame reads the difficulty from the selected variant. The value feeds
     * MoveStrategy.create and is appended to analytics labels.
     */
    private var difficulty = 2
    /**
     * Read once, when the activity object is constructed. startGame takes the human's piece type
     * from it, and analytics labels use its key.
     */
    val gameVariant = GameVariant.selectedGameVariant()
    /**
     * Becomes true in startGame once the stored hint count is 3 or more.
     */
    private var hintShown = false
    /**
     * Written by the worker thread in startComputerThread and read on the main thread by
     * playComputerMove. A size 2 array is a step or a placement, and a size 3 array is a capture.
     * It is nulled at the start of each turn.
     */
    private var pendingMove: IntArray? = null
    /**
     * Each completed move as (mover position, move), appended in onMoveAnimationEnd. The tail is
     * the most recent move, and undo consumes entries from the tail.
     */
    private var moveHistory = LinkedList<Pair<Int, IntArray>>()
    /**
     * Both fade animators are kept so that starting a fade in one direction can cancel a fade
     * still running the other way.
     */
    private var fadeOutAnimator: ObjectAnimator? = null
    private var fadeInAnimator: ObjectAnimator? = null

    /**
     * Built in startGame from the game state and the difficulty. Only startComputerThread uses it,
     * and it calls bestMove off the main thread.
     */
    private var computerMoveProvider: MoveStrategy? = null

    /**
     * Each small Callback class below wraps one activity action so that ClickFeedback.animateClick
     * can run it for the clicked view. This one requests an undo.
     */
    class UndoCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.undoMove()
        }
    }

    /**
     * Opens the menu titled restart game. It does not restart by itself.
     */
    class RestartCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.showPauseMenu()
        }
    }

    class BackPressCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.onBackPressed()
        }
    }

    /**
     * Quit option of the restart menu. It quits the current game, logs it as restarted and
     * relaunches through the ad path. The first-time event is sent only while the stored flag is
     * unset, and setting the flag stops later sends.
     */
    class RestartQuitCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
            activity.gameState!!.quitGame()

            // The label joins the outcome prefix, the variant key, the player key and the
            // difficulty with underscores. Every SinglePlayerResult event in this class uses the
            // same format.
            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_Restarted",
                "Restarted" + activity.gameVariant.key() + "_" + activity.currentPlayer.key() + "_" + activity.difficulty
            )
            if (!Analytics.hasFlag(activity, "FIRSTTIME_SINGLEPLAYER_RESULT"))
            {
                Analytics.logEvent(
                    "FirstSinglePResult", "FirstSinglePResult",
                    "FirstSinglePResult_Restarted",
                    "Restarted" + activity.gameVariant.key() + "_" + activity.currentPlayer.key() + "_" + activity.difficulty
                )
                Analytics.setFlag(activity, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
            }


            // restartWithAdCode goes through finishAfterAd and then relaunches a fresh game with
            // Resume_game false.
            activity.finishGame(activity.restartWithAdCode)


        }
    }

    class ClosePauseCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
        }
    }

    class ResumeCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
        }
    }

    /**
     * Leave option of the leave menu. It follows the same sequence as RestartQuitCallback but logs
     * left-in-middle and ends with exit instead of restart.
     */
    class LeaveGameCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
            activity.gameState!!.quitGame()

            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_LeftInMiddle",
                "LIM" + activity.gameVariant.key() + "_" + activity.currentPlayer.key() + "_" + activity.difficulty
            )
            if (!Analytics.hasFlag(activity, "FIRSTTIME_SINGLEPLAYER_RESULT"))
            {
                Analytics.logEvent(
                    "FirstSinglePResult", "FirstSinglePResult",
                    "FirstSinglePResult_LeftInMiddle",
                    "LIM" + activity.gameVariant.key() + "_" + activity.currentPlayer.key() + "_" + activity.difficulty
                )
                Analytics.setFlag(activity, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
            }

            activity.finishGame(activity.exitWithAdCode)
        }
    }

    /**
     * Pause option of the leave menu. Unlike the leave option, it calls no quitGame and sends no
     * first-time event before exiting through the ad path.
     */
    class PauseQuitCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_Pause",
                "Pause" + activity.gameVariant.key() + "_" + activity.currentPlayer.key() + "_" + activity.difficulty
            )
            activity.finishGame(activity.exitWithAdCode)
        }
    }

    class CloseActionCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
        }
    }

    /**
     * Play-again button on the result screen. It closes the popup and restarts through the ad
     * path.
     */
    class PlayAgainCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
            Analytics.logEvent(
                "SinglePlayerPlayAgainClicked",
                "SinglePlayerPlayAgainClicked",
                "SinglePlayerPlayAgainClicked",
                "SinglePlayerPlayAgainClicked"
            )
            activity.finishGame(activity.restartWithAdCode)
        }
    }

    /**
     * Close button on the result screen. It exits through the ad path and then logs the click.
     */
    class ResultCloseCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
            activity.finishGame(activity.exitWithAdCode)
            Analytics.logEvent(
                "SinglePlayerCloseClicked",
                "MultiPlayerCloseClicked",
                "MultiPlayerCloseClicked",
                "MultiPlayerCloseClicked"
            )
        }
    }

    /**
     * Watch button of the reward offer. It closes the offer with hidePopup(false) and then starts
     * the rewarded ad flow in setupRewardedAd.
     */
    class WatchAdCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup(false)
            Analytics.logEvent(
                "RewardVideoStart",
                "RewardVideoStart",
                "RewardVideoStart",
                "RewardVideoStart"
            )
            activity.setupRewardedAd()
        }
    }

    class CloseRewardCallback(val activity: SinglePlayerGamePlayActivity) : Callback {
        override fun call(vararg arguments: Any) {
            activity.hidePopup()
        }
    }


    /**
     * Only wires the bottom controls and the opponent image here, because the game itself is built
     * in startGame. The leave icon calls onBackPressed, so it follows the same rules as the system
     * back key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Analytics.logScreen("SinglePlayerGamePlayActivity")

        binding.clUndo.setOnClickListener {
            ClickFeedback.animateClick(binding.clUndo, this, UndoCallback(this))
        }
        binding.ivRestart.setOnClickListener {
            ClickFeedback.animateClick(binding.ivRestart, this, RestartCallback(this))
        }
        binding.ivLeaveGame.setOnClickListener {
            ClickFeedback.animateClick(binding.ivLeaveGame, this, BackPressCallback(this))
        }

        binding.ivOpponentImage.setImageDrawable(resources.getDrawable(R.drawable.ic_star))

    }
    
    override fun onResume() {
        super.onResume()
        
        // Preloads a rewarded ad only when the player has no points left, because an undo would
        // then need one.
        if (AgentSettings.getRewardPoints(this) == 0) {
            rewardedAd.load(this)
        }
    }
    
    private fun updateRewardCount() {
        // Ad-free users can undo without having points, so the counter is hidden instead of
        // updated.
        if (AdGate.isAdFree()) {
            binding.tvRewardPoints.visibility = View.GONE
        } else {
            binding.tvRewardPoints.text = AgentSettings.getRewardPoints(this).toString()
        }
    }

    /**
     * Installs a fresh listener on every call. It then shows the ad at once if it is loaded, or
     * shows the waiting popup while a load runs, or starts a load and shows the popup. The waiting
     * popup also serves as a cancel signal: if it is gone when the load finishes, nothing is
     * shown.
     */
    private fun setupRewardedAd() {
        rewardedAd.setListener(object : RewardedAdListener {
            override fun onRewardedAdLoaded() {
                // The ad is shown only if the waiting popup is still visible. If the user closed
                // it during the load, this callback does nothing.
                if (isPopupShowing()) {
                    hidePopup(false)
                    Analytics.logEvent(
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch"
                    )
                    rewardedAd.show(this@SinglePlayerGamePlayActivity)
                }
            }

            // Points are granted only from this earned-reward callback, not when the ad is
            // dismissed.
            override fun onUserEarnedReward() {
                grantRewardPoints()
            }

            // Drops the waiting popup if it is up. A non-empty error message is shown as a long
            // toast.
            override fun onAdFailedToLoad(error: String) {
                if (isPopupShowing()) {
                    hidePopup(false)
                }
                
                if (error.isNotEmpty()) {
                    Toast.makeText(
                        this@SinglePlayerGamePlayActivity, error, Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onAdDismissed() {
                // Reloads at once so that a later undo offer has an ad ready.
                rewardedAd.load(this@SinglePlayerGamePlayActivity)
            }

            // Here the error toast appears only if the waiting popup was still up. This differs
            // from onAdFailedToLoad, which shows it regardless.
            override fun onAdFailedToShow(error: String) {
                // Hide loading if showing
                if (isPopupShowing()) {
                    hidePopup(false)
                    
                    if (error.isNotEmpty()) {
                        Toast.makeText(
                            this@SinglePlayerGamePlayActivity, error, Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })

        if (rewardedAd.isLoaded()) {
            rewardedAd.show(this)
        } else if (rewardedAd.isLoading()) {
            showWaitingDialog()
        } else { // Load the Ad
            rewardedAd.load(this)
            showWaitingDialog()
        }
    }

    /**
     * Adds the remotely configured reward amount to the stored points and refreshes the counter.
     * onUserEarnedReward is its only caller.
     */
    private fun grantRewardPoints() {
        val points = RemoteConfigHelper.videoRewardPoints
        AgentSettings.addRewardPoints(this, points.toInt())
        Analytics.logEvent(
            "RewardPointsAdded",
            "RewardPointsAdded",
            "RewardPointsAdded",
            "RewardPointsAdded"
        )
        updateRewardCount()
    }


    /**
     * Waits for layout: while the board height is 0, this method re-posts itself every 50 ms until
     * a measured height exists.
     */
    override fun startGame() {
        if (binding.boardView.height > 0) {
            difficulty = GameVariant.selectedGameVariant()
                .singlePlayerDifficulty()

            currentPlayer = gameVariant.playerType()

            // The boolean tells GamePlay whether the human chose tigers. The Resume_game extra
            // defaults to false, and the restart path in finishGame sets it to false explicitly.
            gameState = GamePlay.createGame(
                gameVariant, this, binding, 1,
                currentPlayer == PlayerType.TIGER, intent.getBooleanExtra("Resume_game", false)
            )

            // Created after createGame because it is built from the new game state.
            computerMoveProvider = MoveStrategy.create(gameState!!, difficulty)
            gameState!!.setPlayerName(resources.getString(R.string.smartPhone))
            gameState!!.showMessage(resources.getString(R.string.intellectualThinker))



            //Update Player Views
            if (gameState!!.getPlayer(PlayerType.GOAT).position == Player.PLAYER_ONE) {
                // The human plays PLAYER_ONE here, so whichever side sits at PLAYER_ONE gets the
                // player's piece icon and the other side gets the opponent's.
                binding.ivPlayerPieceType.setImageDrawable(
                    resources.getDrawable(
                        selectedTheme.getPlayerTypeIcon(
                            PlayerType.GOAT
                        )
                    )
                )
                binding.ivOpponentPieceType.setImageDrawable(
                    resources.getDrawable(
                        selectedTheme.getPlayerTypeIcon(PlayerType.TIGER)
                    )
                )
            } else {
                binding.ivPlayerPieceType.setImageDrawable(
                    resources.getDrawable(
                        selectedTheme.getPlayerTypeIcon(PlayerType.TIGER)
                    )
                )
                binding.ivOpponentPieceType.setImageDrawable(
                    resources.getDrawable(
                        selectedTheme.getPlayerTypeIcon(
                            PlayerType.GOAT
                        )
                    )
                )
            }

            // For example, a stored count of 2 leaves hintShown false, and 3 sets it to true.
            hintShown = PreferenceStore.getInt(this, "PREF_HINT_COUNT", 0) >= 3
            updatePieceCounters()
            // Counters are drawn first, and then the first turn is handed out.
            beginTurn()
            updateRewardCount()
        } else {
            binding.boardView.postDelayed({
                startGame()
            }, 50)
        }
    }

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    /**
     * Starts the game model and gives the first turn to whichever side is active. The human gets
     * input enabled, and the computer gets a search started right away.
     */
    private fun beginTurn() {
        gameState!!.startGame()
        if (gameState!!.activePlayer.position == Player.PLAYER_ONE) {
            startPlayerOneTurn()
        } else if (gameState!!.activePlayer.position == Player.PLAYER_TWO) {
            startPlayerTwoTurn()
            startComputerThread()
        }
    }

    /**
     * Undo is accepted only on the human's turn, while input is enabled, with more than one
     * recorded move and no undo already running. This method removes the computer's last move. The
     * player's move before it is taken later by the animation chain in animateUndo.
     */
    private fun undoMove() {
        if (!gameState!!.result.isGameFinished() && gameState!!.activePlayer.position == Player.PLAYER_ONE && resultShown && hasUndoMoves() && !undoPending) {
            Analytics.logEvent("UndoClick", "UndoClick", "UndoClick", "UndoClick")
            if (AdGate.isAdFree() || AgentSettings.getRewardPoints(this) > 0) {
                // An entry whose owner is not PLAYER_TWO comes back as null, and then nothing
                // below runs.
                val history = takeMoveFromHistory(Player.PLAYER_TWO, true)
                if (history != null && history.first == Player.PLAYER_TWO) {
                    // One point pays for the whole pair of undone moves. Reaching zero points
                    // preloads an ad for the next offer.
                    AgentSettings.addRewardPoints(this, -1)
                    if (AgentSettings.getRewardPoints(this) == 0) {
                        rewardedAd.load(this)
                    }
                    updateRewardCount()
                    // Set before animating so that taps during the chain fail the undoPending
                    // check above.
                    undoPending = true
                    animateUndo(history.first, history.second)
                }
            } else {
                // Without points or ad-free status, the player is offered a rewarded ad instead of
                // an undo.
                Analytics.logShortEvent(
                    "InGameAddRewardClick",
                    "InGameAddRewardClick",
                    "InGameAddRewardClick"
                )
                showRewardOfferDialog()
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while an ad or the overlay is shown. For example, back during play with
        // no popup goes to backPressedCode and the leave menu. Back on the finished game with the
        // result popup up exits through the ad path.
        if(!isAdShowing() && binding.overlayView.visibility != View.VISIBLE) {
            if (gameState == null) return
            if (gameState!!.result.isGameFinished()) {
                if (binding.popupContainer.visibility == View.VISIBLE) {
                    finishGame(exitWithAdCode)
                } else {
                    finishGame(exitCode)
                }
            } else {
                if (binding.popupContainer.visibility == View.VISIBLE) {
                    hidePopup()
                } else {
                    finishGame(backPressedCode)
                }
            }
        }
    }

    /**
     * restartCode relaunches a fresh game with Resume_game false, and exitCode finishes at once.
     * exitWithAdCode and restartWithAdCode go through finishAfterAd and then finish or relaunch.
     * backPressedCode shows the leave menu unless the game is over. Exceptions are logged and not
     * rethrown.
     */
    override fun finishGame(code: Int) {
        try {
            if (code == restartCode) {
                // The new instance is started before this one finishes, so the user lands directly
                // in a fresh game.
                clearKeepScreenOn()

                val intent = Intent(this, SinglePlayerGamePlayActivity::class.java)
                intent.putExtra("Resume_game", false)
                startActivity(intent)
                finish()
            } else if (code == exitCode) {
                clearKeepScreenOn()
                finish()
            } else if (code == exitWithAdCode) {
                finishAfterAd(exitCode)
            } else if (code == restartWithAdCode) {
                finishAfterAd(restartCode)
            } else if (code == backPressedCode) {
                if (gameState!!.result.isGameFinished()) {
                    finishGame(exitWithAdCode)
                } else {
                    showLeaveMenu()
                }
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName,ex)
        }
    }

    /**
     * Any popup counts, because menus, the result screen, the reward offer and the waiting dialog
     * all live in popupContainer.
     */
    private fun isPopupShowing(): Boolean {
        return binding.popupContainer.visibility == View.VISIBLE
    }

    /**
     * Common end of every forward move, human or computer. The mover is recorded before makeMove
     * so the pair holds who played. The highlighted destination is move[1] for a two-element move
     * and move[2] for a capture, so a capture [4, 5, 6] highlights point 6.
     */
    override fun onMoveAnimationEnd(move: IntArray) {
        moveHistory.add(Pair(gameState!!.activePlayer.position, move))
        gameState!!.makeMove(move)
        updatePieceCounters()
        gameState!!.highlightPoint(if (move.size == 2) move[1] else move[2])
        if (gameState!!.result.isGameFinished()) {
            // When the game ends, no next turn starts and resultShown stays false. This keeps taps
            // and undo disabled behind the result popup.
            showGameFinishDialog()
        } else if (gameState!!.activePlayer.position == Player.PLAYER_ONE) {
            startPlayerOneTurn()
        } else {
            startPlayerTwoTurn()
            startComputerThread()
        }
    }

    // Plays the computer's computed move, or ends the game when it has none
    private fun playComputerMove() {
        val move = pendingMove
        // A null or empty result means the strategy returned no move, and the game is closed with
        // the result dialog instead.
        if (move != null && move.isNotEmpty()) {
            if (move.size == 2) {
                animateMove(move)
            } else {
                animateBeat(move)
            }
            return
        }
        showGameFinishDialog()
    }

    /**
     * Both menus reuse the same native ad view. An Android view can have only one parent, so the
     * view is detached before it is added to popupContainer again.
     */
    private fun showPauseMenu() {
        if (nativeAdBinding!!.root.parent != null) {
            removePopupView()
        }
        // Refills the native ad before the menu texts and listeners are set.
        populateNativeAd()

        val theme = AppTheme.current()
        nativeAdBinding!!.popupBackground.background = resources.getDrawable(theme.headerBg)
        nativeAdBinding!!.popupForeground.background = resources.getDrawable(theme.iconBg)
        nativeAdBinding!!.tvQuitCTA.background = resources.getDrawable(theme.primaryShareBg)
        nativeAdBinding!!.tvActionTitle.setTextColor(resources.getColor(theme.titleColor))

        nativeAdBinding!!.tvPauseCTA.visibility = View.VISIBLE

        nativeAdBinding!!.tvActionTitle.text = resources.getString(R.string.restart_game)
        nativeAdBinding!!.tvQuitCTA.text = resources.getString(R.string.quit)
        nativeAdBinding!!.tvPauseCTA.text = resources.getString(R.string.resume)

        nativeAdBinding!!.tvQuitCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvQuitCTA, this, RestartQuitCallback(this))
        }
        nativeAdBinding!!.ivActionClose.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.ivActionClose, this, ClosePauseCallback(this))
        }
        nativeAdBinding!!.tvPauseCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvPauseCTA, this, ResumeCallback(this))
        }

        binding.popupContainer.addView(nativeAdBinding!!.root)
        LorneZoManager.scaleInPopup(nativeAdBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Uses the same layout as the pause menu but with leave and pause actions. It is reached from
     * backPressedCode while a game is in progress.
     */
    private fun showLeaveMenu() {
        if (nativeAdBinding!!.root.parent != null) {
            removePopupView()
        }
        populateNativeAd()

        val theme = AppTheme.current()
        nativeAdBinding!!.popupBackground.background = resources.getDrawable(theme.headerBg)
        nativeAdBinding!!.popupForeground.background = resources.getDrawable(theme.iconBg)
        nativeAdBinding!!.tvQuitCTA.background = resources.getDrawable(theme.primaryShareBg)
        nativeAdBinding!!.tvActionTitle.setTextColor(resources.getColor(theme.titleColor))

        nativeAdBinding!!.tvPauseCTA.visibility = View.VISIBLE

        nativeAdBinding!!.tvQuitCTA.text = resources.getString(R.string.leave)
        nativeAdBinding!!.tvPauseCTA.text = resources.getString(R.string.pause)
        nativeAdBinding!!.tvActionTitle.text = resources.getString(R.string.leave_game)

        nativeAdBinding!!.tvQuitCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvQuitCTA, this, LeaveGameCallback(this))
        }
        nativeAdBinding!!.tvPauseCTA.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.tvPauseCTA, this, PauseQuitCallback(this))
        }
        nativeAdBinding!!.ivActionClose.setOnClickListener {
            ClickFeedback.animateClick(nativeAdBinding!!.ivActionClose, this, CloseActionCallback(this))
        }

        binding.popupContainer.addView(nativeAdBinding!!.root)
        LorneZoManager.scaleInPopup(nativeAdBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        // Acts on finger lift only, and only when input is enabled, a game exists and it is the
        // human's turn. Every event is consumed, whatever happens.
        if (event.action == MotionEvent.ACTION_UP && resultShown && gameState != null) {
            if (gameState!!.result == GameResult.IN_PROCESS && gameState!!.activePlayer.position == Player.PLAYER_ONE) {
                val index = gameState!!.findNearestPoint(event.x.toInt(), event.y.toInt())
                // findNearestPoint returning -1 means no point was hit, so the tap is ignored.
                if (index == -1) {
                    return true
                }
                // While the player still has pieces to place, only a tap on an empty point counts.
                // A source of -1 marks a placement, as in [-1, 7].
                if (gameState!!.activePlayer.unPlacedPieceCount > 0) {
                    if (gameState!!.isEmptyPoint(index)) {
                        // The undo button fades out as soon as the player acts on the board, and
                        // it returns at the start of the next human turn.
                        hideUndoButton()
                        val move = intArrayOf(-1, index)
                        // Clearing resultShown blocks more taps until a turn start sets it again.
                        resultShown = false
                        animateMove(move)
                    }
                } else {
                    // Tapping a piece selects it. Tapping elsewhere with a selection tries a
                    // simple move first and then a capture; findCapture returns null when no
                    // capture applies.
                    if (gameState!!.canMoveFrom(index)) {
                        hideUndoButton()
                        selectedIndex = index
                        gameState!!.showMoveHints(selectedIndex)
                    } else if (selectedIndex != -1) {
                        hideUndoButton()
                        if (gameState!!.isMoveAllowed(selectedIndex, index)) {
                            val move = intArrayOf(selectedIndex, index)
                            resultShown = false
                            animateMove(move)
                        } else {
                            val move = gameState!!.findCapture(selectedIndex, index)
                            if (move != null) {
                                resultShown = false
                                animateBeat(move)
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    // Plays a recorded move backwards; after a computer move is undone, the player's preceding move follows
    private fun animateUndo(player: Int, move: IntArray) {
        // Handles three shapes. A placement [-1, p] flies a goat view from point p back to the
        // goat image. A step [a, b] slides the bead from b to a. A capture [a, c, b] slides the
        // capturer from b to a while a goat view flies to the captured point c.
        gameState!!.clearHints()

        if (move.size == 2) {
            FeedbackPlayer.playSound(this, SoundType.MOVE)
            if (move[0] == -1) {
                val imageView = playerImageFor(PlayerType.GOAT)
                // A temporary view carries the flight, and the real bead is removed before the
                // animation starts.
                val pieceView = gameState!!.addPlayerView(PlayerType.GOAT, binding.gameLayout)
                binding.gameLayout.addView(pieceView)
                val position = gameState!!.getPointView(move[1])
                val x = position!!.x
                val y = position.y
                gameState!!.removeBead(move[1])
                gameState!!.undoMove(gameState!!.getPlayerAt(player), move)
                // The duration scales with vertical distance over board height. For example, 400
                // px of travel on a 1000 px board gives 0.4 × 800 = 320 ms.
                val scale = abs(binding.boardView.y + y - imageView.y) / binding.boardView.height
                val animation: Animation = TranslateAnimation(
                    binding.boardView.x + x, imageView.x, binding.boardView.y + y, imageView.y
                )
                animation.duration = (800 * scale).toLong()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(anim: Animation) {}
                    override fun onAnimationEnd(anim: Animation) {
                        binding.gameLayout.removeView(pieceView)
                        updatePieceCounters()

                        // Undoing the computer's move chains into the player's preceding move
                        // after 250 ms. Undoing the player's move ends the chain: it highlights
                        // the computer's previous destination without removing that entry and
                        // clears undoPending.
                        if (player == Player.PLAYER_TWO) {
                            val nextMove = takeMoveFromHistory(Player.PLAYER_ONE, true)
                            if (nextMove != null) {
                                binding.boardView.postDelayed({
                                    animateUndo(
                                        nextMove.first,
                                        nextMove.second
                                    )
                                }, 250)
                            }
                        } else {
                            val nextMove = takeMoveFromHistory(Player.PLAYER_TWO, false)
                            if (nextMove != null) {
                                gameState!!.highlightPoint(if (nextMove.second.size == 2) nextMove.second[1] else nextMove.second[2])
                            }
                            undoPending = false
                        }
                    }

                    override fun onAnimationRepeat(anim: Animation) {}
                })
                pieceView.startAnimation(animation)
            } else {
                val point1 = gameState!!.getPoint(move[0])
                val point2 = gameState!!.getPoint(move[1])
                val deltaX = point1.x - point2.x
                val deltaY = point1.y - point2.y
                val animation: Animation = TranslateAnimation(0f, deltaX, 0f, deltaY)
                // A plain step reverses in a fixed 250 ms, whatever the distance.
                animation.duration = 250
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(anim: Animation) {
                        // The model is reverted only after the slide ends, and a fresh view is
                        // built at the source so the board matches the model.
                        gameState!!.removeBead(move[1])
                        gameState!!.createPieceView(move[0], gameState!!.getPlayerAt(player))
                        gameState!!.undoMove(gameState!!.getPlayerAt(player), move)
                        updatePieceCounters()

                        if (player == Player.PLAYER_TWO) {
                            val nextMove = takeMoveFromHistory(Player.PLAYER_ONE, true)
                            if (nextMove != null) {
                                binding.boardView.postDelayed({
                                    animateUndo(
                                        nextMove.first,
                                        nextMove.second
                                    )
                                }, 250)
                            }
                        } else {
                            val nextMove = takeMoveFromHistory(Player.PLAYER_TWO, false)
                            if (nextMove != null) {
                                gameState!!.highlightPoint(if (nextMove.second.size == 2) nextMove.second[1] else nextMove.second[2])
                            }
                            undoPending = false
                        }
                    }

                    override fun onAnimationRepeat(anim: Animation) {}
                })
                gameState!!.getPoint(move[1]).bead!!.startAnimation(animation)
            }
        } else {
            // The capturer's slide and the restored piece's flight run in parallel. The chain
            // continues from MoveAnimationListener when the flight lands, not from the 500 ms
            // slide, and the model is reverted there too.
            FeedbackPlayer.playSound(this, SoundType.BEAT)
            val point1 = gameState!!.getPoint(move[0])
            val point2 = gameState!!.getPoint(move[2])
            val deltaX = point1.x - point2.x
            val deltaY = point1.y - point2.y
            val animation: Animation = TranslateAnimation(0f, deltaX, 0f, deltaY)
            animation.duration = 500
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(anim: Animation) {
                    gameState!!.removeBead(move[2])
                    gameState!!.createPieceView(move[0], gameState!!.getPlayerAt(player))
                }

                override fun onAnimationRepeat(anim: Animation) {}
            })
            gameState!!.getPoint(move[2]).bead!!.startAnimation(animation)

            val tigerImage = playerImageFor(PlayerType.TIGER)
            val goat = gameState!!.addPlayerView(PlayerType.GOAT, binding.gameLayout)
            // The captured piece is rebuilt for the mover's opponent and stays hidden until the
            // flying view arrives.
            val restoredPiece =
                gameState!!.createPieceView(move[1], gameState!!.getPlayerAt(Player.opponentPosition(player)))
            restoredPiece.visibility = View.INVISIBLE
            binding.gameLayout.addView(goat)

            // Uses the same distance-to-board-height scaling as the placement undo.
            val scale = abs(binding.boardView.y + restoredPiece.y - tigerImage.y) / binding.boardView.height
            val beatAnimation: Animation = TranslateAnimation(
                tigerImage.x, binding.boardView.x + restoredPiece.x, tigerImage.y, binding.boardView.y + restoredPiece.y
            )
            beatAnimation.duration = (800 * scale).toLong()
            beatAnimation.setAnimationListener(MoveAnimationListener(restoredPiece, this, goat, player, move))
            goat.startAnimation(beatAnimation)
        }
    }

    /**
     * Records the result and fills the popup according to the outcome: draw, player one won, or
     * otherwise a loss. A draw uses the win sound and image. The popup is added invisible, and it
     * slides in after 200 ms.
     */
    private fun showGameFinishDialog() {
        gameState!!.recordResult()
        val finishBinding = GameFinishBinding.inflate(layoutInflater)
        
        val theme = AppTheme.current()
        finishBinding.resultPopupBackground.background = resources.getDrawable(theme.headerBg)
        finishBinding.resultPopupContainer.background = resources.getDrawable(theme.iconBg)
        finishBinding.tvResultCTA.background = resources.getDrawable(theme.primaryShareBg)
        finishBinding.tvResultTitle.setTextColor(resources.getColor(theme.titleColor))
        finishBinding.tvResultMessage.setTextColor(resources.getColor(theme.titleColor))
        finishBinding.tvResultPoints.setTextColor(resources.getColor(theme.titleColor))

        finishBinding.tvResultMessage.visibility = View.VISIBLE
        finishBinding.ivResultImage.visibility = View.INVISIBLE

        finishBinding.tvResultCTA.text = "PLAY AGAIN"
        finishBinding.tvResultCTA.setOnClickListener {
            ClickFeedback.animateClick(finishBinding.tvResultCTA, this, PlayAgainCallback(this))
        }
        if (gameState!!.result == GameResult.DRAW) {
            FeedbackPlayer.playSound(this, SoundType.WIN_GAME)
            finishBinding.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.result_win))
            finishBinding.tvResultTitle.text = resources.getString(R.string.game_draw)
            finishBinding.tvResultMessage.text = resources.getString(R.string.no_possible_moves)
            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_Draw",
                "Draw" + gameVariant.key() + "_" + currentPlayer.key() + "_" + difficulty
            )
        } else if (gameState!!.result == GameResult.PLAYER_ONE_WON) {
            FeedbackPlayer.playSound(this, SoundType.WIN_GAME)
            finishBinding.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.result_win))
            finishBinding.tvResultTitle.text = "Congratulations you won..."
            // The blocked message is set only when the model reports a blocked position. Otherwise
            // this method sets no message text for a win or a loss.
            if (gameState!!.isBlocked()) {
                finishBinding.tvResultMessage.text = "Computer Blocked."
            }
            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_Won",
                "Won" + gameVariant.key() + "_" + currentPlayer.key() + "_" + difficulty
            )
            if (!Analytics.hasFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT")) {
                Analytics.logEvent(
                    "FirstSinglePResult", "FirstSinglePResult",
                    "FirstSinglePResult_Won",
                    "Won" + gameVariant.key() + "_" + currentPlayer.key() + "_" + difficulty
                )
                Analytics.setFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
            }
        } else {
            FeedbackPlayer.playSound(this, SoundType.LOSE_GAME)
            finishBinding.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.result_lose))
            finishBinding.tvResultTitle.text = "You lost this game..."
            if (gameState!!.isBlocked()) {
                finishBinding.tvResultMessage.text = "No possible Moves."
            }
            Analytics.logEvent(
                "SinglePlayerResult", "SinglePlayerResult",
                "SinglePlayerResult_Lost",
                "Lost" + gameVariant.key() + "_" + currentPlayer.key() + "_" + difficulty
            )
            if (!Analytics.hasFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT")) {
                Analytics.logEvent(
                    "FirstSinglePResult", "FirstSinglePResult",
                    "FirstSinglePResult_Lost",
                    "Lost" + gameVariant.key() + "_" + currentPlayer.key() + "_" + difficulty
                )
                Analytics.setFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
            }
        }

        // Opponent views are hidden while the result popup is up.
        binding.opponentPanel.visibility = View.GONE
        binding.ivOpponentImage.visibility = View.GONE
        binding.playerTwoStatus.visibility = View.GONE
        binding.ivOpponentPieceType.visibility = View.GONE


        binding.popupContainer.addView(finishBinding.root)
        binding.popupContainer.visibility = View.VISIBLE
        finishBinding.clResultPopupRoot.visibility = View.INVISIBLE

        finishBinding.root.postDelayed({
            showResultPopupAnimated(finishBinding)
        }, 200)

        finishBinding.ivResultClose.setOnClickListener {
            ClickFeedback.animateClick(finishBinding.ivResultClose, this, ResultCloseCallback(this))
        }
    }

    /**
     * Slides the result card in and then schedules the reveal of the remaining result content.
     */
    private fun showResultPopupAnimated(finishBinding: GameFinishBinding) {
        LorneZoManager.slideInPopup(finishBinding.clResultPopupRoot)
        scheduleResultReveal(finishBinding)
    }

    /**
     * Re-enables input, clears the selection and any leftover computer move, and swaps the turn
     * highlights to the player. Undo is offered once at least two moves are recorded.
     */
    private fun startPlayerOneTurn() {
        resultShown = true
        selectedIndex = -1
        pendingMove = null
        binding.ivPlayerImage.background = resources.getDrawable(selectedTheme.getPlayerIcon(Player.PLAYER_ONE))
        binding.ivOpponentImage.background = resources.getDrawable(selectedTheme.highlightBg)
        binding.ivPlayerOneTurn.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerLabel(Player.PLAYER_ONE)))
        binding.ivPlayerTwoTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
        if (hasUndoMoves()) {
            showUndoButton()
        }
    }

    /**
     * Also sets resultShown, but every caller follows this with startComputerThread, which clears
     * it again before any tap can count.
     */
    private fun startPlayerTwoTurn() {
        selectedIndex = -1
        resultShown = true
        pendingMove = null
        binding.ivPlayerImage.background = resources.getDrawable(selectedTheme.highlightBg)
        binding.ivOpponentImage.background =
            resources.getDrawable(selectedTheme.getPlayerIcon(Player.PLAYER_TWO))
        binding.ivPlayerOneTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
        binding.ivPlayerTwoTurn.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerLabel(Player.PLAYER_TWO)))
    }

    /**
     * A running fade-out is cancelled first. Nothing happens if a fade-in is already running or
     * the button is fully opaque; hideUndoButton mirrors this.
     */
    private fun showUndoButton() {
        if (fadeOutAnimator?.isRunning == true) {
            fadeOutAnimator?.cancel()
        }
        if (fadeInAnimator?.isRunning == true) {
            return
        }
        if (binding.clUndo.alpha >= 1f) {
            return
        }
        binding.clUndo.visibility = View.VISIBLE
        fadeInAnimator = ObjectAnimator.ofFloat(binding.clUndo, "alpha", 0f, 1f)
        fadeInAnimator?.duration = 200
        fadeInAnimator?.start()
    }

    /**
     * Cancels a running fade-in first. It does nothing if a fade-out is already running or the
     * button is already fully transparent.
     */
    private fun hideUndoButton() {
        if (fadeInAnimator?.isRunning == true) {
            fadeInAnimator?.cancel()
        }
        if (fadeOutAnimator?.isRunning == true) {
            return
        }
        if (binding.clUndo.alpha <= 0f) {
            return
        }
        fadeOutAnimator = ObjectAnimator.ofFloat(binding.clUndo, "alpha", 1f, 0f)
        fadeOutAnimator?.duration = 200
        fadeOutAnimator?.start()
    }

    /**
     * Starts loading the ad before the offer is shown, so it may be ready by the time Watch is
     * tapped. The empty root click listener consumes taps so they do not reach views behind the
     * popup.
     */
    private fun showRewardOfferDialog() {
        rewardedAd.load(this)

        val rewardBinding = RewardDialogBinding.inflate(layoutInflater)

        val theme = AppTheme.current()
        rewardBinding.rewardsHeader.background = resources.getDrawable(theme.headerBg)
        rewardBinding.rewardsIcon.background = resources.getDrawable(theme.iconBg)
        rewardBinding.tvWatchCTA.background = resources.getDrawable(theme.primaryShareBg)
        rewardBinding.tvRewardsTitle.setTextColor(resources.getColor(theme.titleColor))
        rewardBinding.tvRewardsPoints.setTextColor(resources.getColor(theme.titleColor))

        // Shows the configured reward amount with a plus sign, for example "+3" followed by the
        // point label when the config holds 3.
        rewardBinding.tvRewardsPoints.text =
            "+" + RemoteConfigHelper.videoRewardPoints + " " + resources.getString(R.string.rewardPoint)

        rewardBinding.tvWatchCTA.setOnClickListener {
            ClickFeedback.animateClick(rewardBinding.tvWatchCTA, this, WatchAdCallback(this))
        }

        rewardBinding.ivRewardsClose.setOnClickListener {
            ClickFeedback.animateClick(rewardBinding.ivRewardsClose, this, CloseRewardCallback(this))
        }

        rewardBinding.root.setOnClickListener { }

        binding.popupContainer.addView(rewardBinding.root)
        LorneZoManager.scaleInPopup(rewardBinding.clGamePlayRewardsRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * More than one entry is required. For example, a history of a single move gives false, and a
     * history of [PLAYER_ONE move, PLAYER_TWO move] gives true.
     */
    private fun hasUndoMoves(): Boolean {
        return moveHistory.size > 1
    }

    /**
     * The container is passed only for layout parameters, and the view is added by hand. The popup
     * stays up until a rewarded ad callback or a close removes it.
     */
    private fun showWaitingDialog() {
        val loadingBinding = LoadingBinding.inflate(layoutInflater, binding.popupContainer, false)
        binding.popupContainer.addView(loadingBinding.root)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Disables input, computes on the thread pool and pads the delay so that the reply comes at
     * least 600 ms after this call. For example, a 200 ms search sleeps 400 ms, and a 700 ms
     * search sleeps 50 ms. playComputerMove then runs on the main thread.
     */
    private fun startComputerThread() {
        val start = System.currentTimeMillis()
        resultShown = false
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            pendingMove = computerMoveProvider!!.bestMove()
            var diff = 600 - (System.currentTimeMillis() - start)
            if (diff <= 0) {
                diff = 50
            }
            Thread.sleep(diff)
            CustomThreadPoolExecutor.mainThreadExecutor.execute { playComputerMove() }
        }
    }

    /**
     * Ends a capture undo. It shows the restored piece, removes the flying view, reverts the model
     * and then continues the same two-step chain that animateUndo uses.
     */
    class MoveAnimationListener(
        val placedView: View,
        val activity: SinglePlayerGamePlayActivity,
        val movingView: View,
        val player: Int,
        val move: IntArray
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(anim: Animation) {
            placedView.visibility = View.VISIBLE
            activity.binding.gameLayout.removeView(movingView)
            activity.gameState!!.undoMove(activity.gameState!!.getPlayerAt(player), move)
            activity.updatePieceCounters()
            if (player == Player.PLAYER_TWO) {
                val nextMove: Pair<Int, IntArray>? =
                    activity.takeMoveFromHistory(Player.PLAYER_ONE, true)
                if (nextMove != null) {
                    activity.binding.boardView.postDelayed({
                        activity.animateUndo(
                            nextMove.first,
                            nextMove.second
                        )
                    }, 250)
                }
            } else {
                val nextMove: Pair<Int, IntArray>? =
                    activity.takeMoveFromHistory(Player.PLAYER_TWO, false)
                if (nextMove != null) {
                    activity.gameState!!.highlightPoint(if (nextMove.second.size == 2) nextMove.second[1] else nextMove.second[2])
                }
                activity.undoPending = false
            }
        }

        override fun onAnimationRepeat(anim: Animation) {}
    }

    /**
     * Returns the last history entry when it belongs to player, otherwise null, and an empty
     * history gives null. With remove true the entry is taken off the list whatever its owner.
     * With remove false the list is left as it is.
     */
    private fun takeMoveFromHistory(
        player: Int, remove: Boolean
    ): Pair<Int, IntArray>? {
        var pair: Pair<Int, IntArray>? = null
        if (moveHistory.size > 0) {
            pair = if (remove) {
                moveHistory.removeLast()
            } else {
                moveHistory.last
            }
            if (pair!!.first != player) {
                pair = null
            }
        }
        return pair
    }

}
