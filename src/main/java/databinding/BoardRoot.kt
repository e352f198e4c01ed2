/*
 * Holds one typed reference per view with an id in the inflated board_root layout, so a screen
 * reaches the board, both player panels, chat, emoji, ad views and popup container without
 * repeated lookups. The private constructor is reached only through inflate, which builds the view
 * tree before every property is resolved at once; the nested app-open loader gets its own binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/board_root.xml: its root and one property per view with an id.
 */
class BoardRoot private constructor(val root: FrameLayout) {
    /**
     * Properties are resolved in declaration order while the constructor runs, and each !! turns a
     * missing id into a NullPointerException there, so renaming or dropping an id in the layout
     * makes inflate fail at once rather than at first use.
     */
    val gameLayout = root.findViewById<ConstraintLayout>(R.id.gameLayout)!!
    val ivLeaveGame = root.findViewById<ImageView>(R.id.ivLeaveGame)!!
    val titleText = root.findViewById<TextView>(R.id.titleText)!!
    val offlineActionView = root.findViewById<LinearLayout>(R.id.offlineActionView)!!
    val clUndo = root.findViewById<ConstraintLayout>(R.id.clUndo)!!
    val tvRewardPoints = root.findViewById<TextView>(R.id.tvRewardPoints)!!
    val ivRestart = root.findViewById<ImageView>(R.id.ivRestart)!!
    val ivMatchDraw = root.findViewById<ImageView>(R.id.ivMatchDraw)!!
    val ivEmojiChat = root.findViewById<ImageView>(R.id.ivEmojiChat)!!
    val ivTextChat = root.findViewById<ImageView>(R.id.ivTextChat)!!
    val ivOpponentImage = root.findViewById<ImageView>(R.id.ivOpponentImage)!!
    val opponentPanel = root.findViewById<LinearLayout>(R.id.opponentPanel)!!
    val ivOpponentPieceType = root.findViewById<ImageView>(R.id.ivOpponentPieceType)!!
    val ivPlayerTwoTurn = root.findViewById<ImageView>(R.id.ivPlayerTwoTurn)!!
    val playerTwoStatus = root.findViewById<TextView>(R.id.playerTwoStatus)!!
    val tvOpponentScore = root.findViewById<TextView>(R.id.tvOpponentScore)!!
    val opponentTimerProgress = root.findViewById<TimerProgressView>(R.id.opponentTimerProgress)!!
    val highlightTop = root.findViewById<View>(R.id.highlightTop)!!
    val vsIconTop = root.findViewById<View>(R.id.vsIconTop)!!
    val noteIconTop = root.findViewById<ImageView>(R.id.noteIconTop)!!
    val receivedEmojiView = root.findViewById<LinearLayout>(R.id.receivedEmojiView)!!
    val tvReceivedEmoji = root.findViewById<TextView>(R.id.tvReceivedEmoji)!!
    val ivReceivedEmoji = root.findViewById<ImageView>(R.id.ivReceivedEmoji)!!
    val playerNameText = root.findViewById<TextView>(R.id.playerNameText)!!
    val statusText = root.findViewById<TextView>(R.id.statusText)!!
    val boardView = root.findViewById<FrameLayout>(R.id.boardView)!!
    val countTextOne = root.findViewById<TextView>(R.id.countTextOne)!!
    val countTextTwo = root.findViewById<TextView>(R.id.countTextTwo)!!
    val ivPlayerImage = root.findViewById<ImageView>(R.id.ivPlayerImage)!!
    val bottomPanel = root.findViewById<LinearLayout>(R.id.bottomPanel)!!
    val ivPlayerPieceType = root.findViewById<ImageView>(R.id.ivPlayerPieceType)!!
    val ivPlayerOneTurn = root.findViewById<ImageView>(R.id.ivPlayerOneTurn)!!
    val tvPlayerScore = root.findViewById<TextView>(R.id.tvPlayerScore)!!
    val ownTimerProgress = root.findViewById<TimerProgressView>(R.id.ownTimerProgress)!!
    val highlightBottom = root.findViewById<View>(R.id.highlightBottom)!!
    val vsIconBottom = root.findViewById<View>(R.id.vsIconBottom)!!
    val noteIconBottom = root.findViewById<ImageView>(R.id.noteIconBottom)!!
    val sentEmojiView = root.findViewById<LinearLayout>(R.id.sentEmojiView)!!
    val tvSentEmoji = root.findViewById<TextView>(R.id.tvSentEmoji)!!
    val ivSentEmoji = root.findViewById<ImageView>(R.id.ivSentEmoji)!!
    /**
     * findViewById searches the whole tree under root and returns the first match, so each id here
     * must occur once in board_root for the intended view to be bound.
     */
    val bannerAdContainer = root.findViewById<FrameLayout>(R.id.bannerAdContainer)!!
    val chatPanel = root.findViewById<LinearLayout>(R.id.chatPanel)!!
    val tvBlockChatCTA = root.findViewById<TextView>(R.id.tvBlockChatCTA)!!
    val ivTextChatClose = root.findViewById<ImageView>(R.id.ivTextChatClose)!!
    val chatMessagesContainer = root.findViewById<LinearLayout>(R.id.chatMessagesContainer)!!
    val etChatMessage = root.findViewById<EditText>(R.id.etChatMessage)!!
    val ivChatSendCTA = root.findViewById<ImageView>(R.id.ivChatSendCTA)!!
    val noNetworkAdView = root.findViewById<FrameLayout>(R.id.noNetworkAdView)!!
    val overlayView = root.findViewById<View>(R.id.overlayView)!!
    val popupContainer = root.findViewById<FrameLayout>(R.id.popupContainer)!!
    /**
     * The loader view is passed to AppOpenAdLoaderBinding.bind, which casts it to FrameLayout and
     * requires appopenAdLoaderView inside it, so if either does not hold, construction fails.
     */
    val appOpenAdLoader = AppOpenAdLoaderBinding.bind(root.findViewById(R.id.appOpenAdLoader)!!)

    companion object {
        // Inflates with attachToRoot false so the returned view is the layout's own root, with
        // parent only supplying layout parameters, then adds it by hand when attachToParent is
        // true. Example: inflate(inflater, container, true) adds the root to container;
        // inflate(inflater, null, true) adds it nowhere yet still returns the binding.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): BoardRoot {
            val view = inflater.inflate(R.layout.board_root, parent, false)
            if (attachToParent) parent?.addView(view)
            // Throws ClassCastException when board_root's top-level element is not a FrameLayout.
            return BoardRoot(view as FrameLayout)
        }
    }
}
