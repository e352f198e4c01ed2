/*
 * Runs the board screen of a tiger-and-goats game and leaves the game rules to a subclass.
 * onCreate inflates the board, applies the default theme's drawables, starts banner ads, inflates
 * the native-ad layout, keeps the screen on and posts the subclass's startGame to run later. The
 * move and capture animations here change the board through gameState and then call the subclass's
 * onMoveAnimationEnd, which continues the turn. gameState must be set before updatePieceCounters,
 * the animations or playerImageFor run, because each reads it with !!. The game ends through
 * finishAfterAd, which stores the result and calls finishGame once an interstitial or fallback ad
 * closes.
 */
package gameplay

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import ads.AdGate
import app.game.board.GamePlay
import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.SoundType
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity
import databinding.BoardRoot
import databinding.GameFinishBinding
import databinding.GameLayoutBinding
import interstitial.AdClosedListener
import kotlin.math.abs
import nativead.NativeAdAssets
import ui.networkpopup.DismissListener
import prefs.PreferenceStore
import app.lornezo.LorneZoManager
import app.resource.StringRes
import app.theme.AppTheme
import app.util.ErrorLogger
import app.util.FeedbackPlayer

abstract class BaseGameActivity : AdBaseActivity() {

  /**
   * Assigned first thing in onCreate, so any access before that throws.
   */
  lateinit var binding: BoardRoot
  /**
   * Inflated in onCreate but not attached to any parent here; removePopupView detaches its root
   * from whatever container it was added to.
   */
  var nativeAdBinding: GameLayoutBinding? = null
    private set
  /**
   * Decides which counter line shows captured goats and which shows unplaced goats in
   * updatePieceCounters.
   */
  var currentPlayer = PlayerType.TIGER
  var gameState: GamePlay? = null
  var resultShown = false
  lateinit var selectedTheme : AppTheme

  /**
   * Stays -1 until finishAfterAd stores a result; the ad close listeners read it when they call
   * finishGame.
   */
  var pendingResult = -1
    private set

  val exitCode = 1
  val exitWithAdCode = 2
  val restartWithAdCode = 3
  val restartCode = 4
  val networkErrorCode = 5
  val backPressedCode = 6
  val quitCode = 7

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = BoardRoot.inflate(layoutInflater)
    setContentView(binding.root)

    applyThemeBackgrounds()
    setupBannerAds()
    inflateNativeAdBinding()
    keepScreenOn()

    // The counter goes up on every onCreate, including when the activity is recreated.
    val playCount = PreferenceStore.getLong(this, "PREF_GAME_PLAY_COUNT")
      PreferenceStore.putLong(this, "PREF_GAME_PLAY_COUNT", playCount + 1)
      binding.popupContainer.setOnClickListener { onPopupClicked(it) }
    // startGame runs from the board view's message queue at least 100 ms later, after onCreate
    // has returned.
    binding.boardView.postDelayed({ startGameDelayed(this@BaseGameActivity) }, 100L)
  }

 

  override fun onDestroy() {
    clearKeepScreenOn()
    super.onDestroy()
  }

fun inflateNativeAdBinding() {
    nativeAdBinding = GameLayoutBinding.inflate(layoutInflater)

    // The binding is still kept when ads are off, so later !! reads of nativeAdBinding do not
    // throw.
    if (AdGate.isAdFree()) {
      nativeAdBinding!!.nativeAdView.visibility = View.GONE
    }
  }

  /**
   * When the animation ends, the first view becomes visible and the third is removed from
   * gameLayout; animateMove passes the board piece first and the flying overlay third, so the
   * overlay is swapped for the real piece.
   */
  private class RevealAnimationListener(
    private val view: View,
    private val activity: BaseGameActivity,
    private val pieceView: View,
    private val move: IntArray
  ) : AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
      view.visibility = View.VISIBLE
      activity.binding.gameLayout.removeView(pieceView)
      activity.onMoveAnimationEnd(move)
    }

    override fun onAnimationRepeat(animation: Animation) {}
  }

  abstract fun startGame()
  abstract fun handleTouch(event: MotionEvent): Boolean
  abstract fun finishGame(result: Int)
  /**
   * Called after every move or capture animation finishes, with the same array that started it.
   */
  abstract fun onMoveAnimationEnd(move: IntArray)


  private fun applyThemeBackgrounds() {
    // The default theme is always used, and selectedTheme is only initialised here.
    selectedTheme = AppTheme.defaultTheme()
    binding.gameLayout.background = resources.getDrawable(selectedTheme.screenBg)
    binding.highlightTop.background = resources.getDrawable(selectedTheme.highlightBg)
    binding.highlightBottom.background = resources.getDrawable(selectedTheme.highlightBg)
    binding.vsIconTop.background = resources.getDrawable(selectedTheme.vsIcon)
    binding.noteIconTop.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
    binding.vsIconBottom.background = resources.getDrawable(selectedTheme.vsIcon)
    binding.noteIconBottom.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
    binding.titleText.setTextColor(resources.getColor(selectedTheme.titleColor))
  }

  /**
   * For banner ads
   */
  private fun setupBannerAds() {
    // The container is bound before showBanner and loadBanner so the banner has somewhere to go.
    adManager().bindBannerContainer(this, binding.bannerAdContainer)

    adManager().showBanner(this)
    adManager().loadBanner()
  }

 

  fun hidePopup(animate: Boolean = true) {
    LorneZoManager.hidePopup(binding.popupContainer, animate)
  }

  // Detaches the reused action popup from the container it was last added to.
  fun removePopupView() {
    (nativeAdBinding!!.root.parent as? ViewGroup)?.removeView(nativeAdBinding!!.root)
  }

  // Consumes clicks so they do not reach the views below the popup
  private fun onPopupClicked(v: View) {}

  private fun startGameDelayed(activity: BaseGameActivity) {
    activity.startGame()
  }

  private fun keepScreenOn() {
    try {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } catch (e: Exception) {
      ErrorLogger.logException(BaseGameActivity::class.java.simpleName, e)
    }
  }

  fun clearKeepScreenOn() {
    try {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } catch (e: Exception) {
      ErrorLogger.logException(BaseGameActivity::class.java.simpleName, e)
    }
  }

  /* ===================== UI COUNTERS ===================== */
  fun updatePieceCounters() {
    // Example: if initialUnplacedPieceCount gives 20, with 5 goats unplaced and 12 placed, 3 goats
    // are captured and the text reads "label: 3/N", where N comes from goatsToCapture.
    val gp = gameState!!
    binding.playerNameText.text = gp.getMessage()
    binding.statusText.text = gp.getPlayerName()

    val goatType = PlayerType.GOAT
    val placedGoats = gp.getPlayer(goatType).placedPieceCount
    val remainingGoats = gp.getPlayer(goatType).unPlacedPieceCount
    val goatLabel = resources.getString(StringRes.unplacedGoatsLabel) + ": "
    val tigerLabel = resources.getString(StringRes.capturedGoatsLabel) + ": "
    val unplacedSpan = SpannableString("$goatLabel$remainingGoats")
    val capturedGoats =
      gp.gameVariant().initialUnplacedPieceCount(goatType) - (remainingGoats + placedGoats)
    val capturedSpan = SpannableString("$tigerLabel$capturedGoats/${gp.gameVariant().goatsToCapture()}")

    // The span starts at the end of the label, so only the number is drawn at the larger text
    // size.
    unplacedSpan.setSpan(
      AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.text_18)),
      goatLabel.length,
      unplacedSpan.length,
      Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    capturedSpan.setSpan(
      AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.text_18)),
      tigerLabel.length,
      capturedSpan.length,
      Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    // When tiger is the current player, countTextOne shows captures and countTextTwo shows the
    // goats left to place; for goat it is the other way round.
    if (currentPlayer == PlayerType.TIGER) {
      binding.countTextOne.text = capturedSpan
      binding.countTextTwo.text = unplacedSpan
    } else {
      binding.countTextOne.text = unplacedSpan
      binding.countTextTwo.text = capturedSpan
    }
  }

  /* ===================== ANIMATIONS ===================== */
  fun animateBeat(beat: IntArray) {
    // The piece at beat[0] slides to beat[2], while the piece at beat[1] leaves the board and
    // flies to the tiger player's image; only the second animation calls onMoveAnimationEnd.
    FeedbackPlayer.playSound(this, SoundType.BEAT)
    val gp = gameState!!
    gp.clearHints()
    // The offset is relative to the piece's own position, e.g. from x=100 to x=300 it translates
    // by 200.
    val animateX = gp.getPoint(beat[2]).x - gp.getPoint(beat[0]).x
    val animateY = gp.getPoint(beat[2]).y - gp.getPoint(beat[0]).y
    val trAnim =
      TranslateAnimation(0f, animateX.toFloat(), 0f, animateY.toFloat())
    trAnim.duration = 500L

    trAnim.setAnimationListener(object : AnimationListener {
      override fun onAnimationStart(animation: Animation) {}

      override fun onAnimationEnd(animation: Animation) {
        // The new piece view at the landing point is created before the old bead is removed.
        gameState!!.createPieceView(beat[2], gameState!!.getActivePlayer())
        gameState!!.removeBead(beat[0])
      }

      override fun onAnimationRepeat(animation: Animation) {}
    })
    gp.getPoint(beat[0]).bead!!.startAnimation(trAnim)

    val tigerImage = playerImageFor(PlayerType.TIGER)

    val goatPoint = gp.getPointView(beat[1])!!

    // Place the playerView on the gameView
    val toX = goatPoint.x
    val toY = goatPoint.y
    // The captured bead is removed at once, and the overlay created next stands in for it during
    // the flight.
    gp.removeBead(beat[1])

    val playerView: View = gp.addPlayerView(PlayerType.GOAT, binding.gameLayout)
    binding.gameLayout.addView(playerView)
    // The fraction of the board height that the piece travels vertically lengthens the flight: 600
    // px on a 1200 px board gives 0.5, so 500 + 100 = 600 ms.
    val distRatio =
      abs((binding.boardView.y + toY) - tigerImage.y) / binding.boardView.height
    val playerAnim = TranslateAnimation(
      binding.boardView.x + toX, tigerImage.x, binding.boardView.y + toY,
      tigerImage.y
    )
    playerAnim.duration = 500L + (200 * distRatio).toLong()
    playerAnim.setAnimationListener(object : AnimationListener {
      override fun onAnimationStart(animation: Animation) {}

      override fun onAnimationEnd(animation: Animation) {
        binding.gameLayout.removeView(playerView)
        onMoveAnimationEnd(beat)
      }

      override fun onAnimationRepeat(animation: Animation) {}
    })
    playerView.startAnimation(playerAnim)
  }

  /**
   * A source of -1 means a piece placed from off the board; the flight starts at the image of the
   * player who owns the goats.
   */
  fun animateMove(move: IntArray) {
    val gp = gameState!!
    gp.clearHints()
    FeedbackPlayer.playSound(this, SoundType.MOVE)
    if (move[0] == -1) {
      val goatView = playerImageFor(PlayerType.GOAT)

      val playerView: View =
        gp.addPlayerView(PlayerType.GOAT, binding.gameLayout)

      // Reveal the player from the goatView
      val pieceView: View = gp.createPieceView(move[1], gp.getActivePlayer())
      // Stays hidden until RevealAnimationListener shows it when the flight ends.
      pieceView.visibility = View.INVISIBLE

      binding.gameLayout.addView(playerView)

      val distRatio =
        abs((binding.boardView.y + pieceView.y) - goatView.y) / binding.boardView.height
      val playerAnim = TranslateAnimation(
        goatView.x, binding.boardView.x + pieceView.x,
        goatView.y, binding.boardView.y + pieceView.y
      )
      // The duration scales only with distance, e.g. a ratio of 0.25 gives 200 ms, and it is 0 ms
      // when the heights match.
      playerAnim.duration = (800 * distRatio).toLong()
      playerAnim.setAnimationListener(
        RevealAnimationListener(
          pieceView,
          this,
          playerView,
          move
        )
      )
      playerView.startAnimation(playerAnim)
    } else {
      // A normal move slides the existing bead by the offset between the two points over 250 ms.
      val animateX = gp.getPoint(move[1]).x - gp.getPoint(move[0]).x
      val animateY = gp.getPoint(move[1]).y - gp.getPoint(move[0]).y
      val trAnim =
        TranslateAnimation(0f, animateX.toFloat(), 0f, animateY.toFloat())
      trAnim.duration = 250L

      trAnim.setAnimationListener(object : AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
          gameState!!.createPieceView(move[1], gameState!!.getActivePlayer())
          gameState!!.removeBead(move[0])
          // Runs after the board piece is rebuilt at the target and the source bead is removed, so
          // the subclass sees the updated board.
          onMoveAnimationEnd(move)
        }

        override fun onAnimationRepeat(animation: Animation) {}
      })
      gp.getPoint(move[0]).bead!!.startAnimation(trAnim)
    }
  }

  fun playerImageFor(playerType: PlayerType): ImageView {
    val gp = gameState!!
    // The image is chosen by the player's position, not its type, so tiger can be on either side.
    return if (gp.getPlayer(playerType).position == Player.PLAYER_ONE) binding.ivPlayerImage else binding.ivOpponentImage
  }

  /* Helper animations */
  fun animateScaleIn(view: View, startScale: Int) {
    val set = AnimatorSet()
    // X always grows from zero, while Y starts at the caller's startScale; revealResultStatus
    // passes 0, so both axes grow from nothing.
    val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
    val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", startScale.toFloat(), 1f)
    set.playTogether(scaleUpX, scaleUpY)
    set.duration = 200L
    set.start()
  }

  fun scheduleResultReveal(resultView: GameFinishBinding) {
    // The result image appears and scales in 500 ms after the call, on the result view's message
    // queue.
    resultView.root.postDelayed({ revealResultStatus(resultView, this@BaseGameActivity) }, 500L)
  }

  private fun revealResultStatus(resultView: GameFinishBinding, activity: BaseGameActivity) {
    resultView.ivResultImage.visibility = View.VISIBLE
    activity.animateScaleIn(resultView.ivResultImage, 0)
  }

  fun finishAfterAd(result: Int) {
    pendingResult = result

    // Both branches end in finishGame with the stored pendingResult: after the interstitial closes
    // when one is ready, otherwise after the fallback view in noNetworkAdView is dismissed.
    if (adManager().isAdReady()) {
      adManager().setInterstitialCloseListener(object : AdClosedListener {
        override fun onAdClosed() {
          finishGame(pendingResult)
        }
      })
      adManager().showInterstitialAd(this)
    } else {
      adManager().showFallbackAd(this, binding.noNetworkAdView,
        object : DismissListener {
          override fun onDismiss() {
            finishGame(pendingResult)
          }
        }, "GameFinish")
    }
  }

  fun populateNativeAd() {
    // Needs nativeAdBinding from onCreate; the six asset views are passed in a fixed order to
    // NativeAdAssets.
    adManager().bindNativeAd(nativeAdBinding!!.nativeAdView, NativeAdAssets(
      nativeAdBinding!!.adMedia,
      nativeAdBinding!!.adHeadline,
      nativeAdBinding!!.adCallToAction,
      nativeAdBinding!!.adAppIcon,
      nativeAdBinding!!.adStars,
      nativeAdBinding!!.adAdvertiser
    ))
  }
}
