/*
 * Holds typed references to the views with ids in the inflated game_finish layout: constraint
 * root, background, container, result image, title, message, points text, action text and close
 * image. Only inflate reaches the private constructor, which resolves every view at once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/game_finish.xml: its root and one property per view with an id.
 */
class GameFinishBinding private constructor(val root: FrameLayout) {
    /**
     * A missing id makes its !! throw NullPointerException while the constructor runs, so inflate
     * fails rather than returning a partial binding.
     */
    val clResultPopupRoot = root.findViewById<ConstraintLayout>(R.id.clResultPopupRoot)!!
    val resultPopupBackground = root.findViewById<View>(R.id.resultPopupBackground)!!
    val resultPopupContainer = root.findViewById<LinearLayout>(R.id.resultPopupContainer)!!
    val ivResultImage = root.findViewById<ImageView>(R.id.ivResultImage)!!
    val tvResultTitle = root.findViewById<TextView>(R.id.tvResultTitle)!!
    val tvResultMessage = root.findViewById<TextView>(R.id.tvResultMessage)!!
    val tvResultPoints = root.findViewById<TextView>(R.id.tvResultPoints)!!
    val tvResultCTA = root.findViewById<TextView>(R.id.tvResultCTA)!!
    val ivResultClose = root.findViewById<ImageView>(R.id.ivResultClose)!!

    companion object {
        /**
         * Inflates unattached so the returned view is the layout's own root, adding it to parent
         * only when attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): GameFinishBinding {
            val view = inflater.inflate(R.layout.game_finish, parent, false)
            if (attachToParent) parent?.addView(view)
            return GameFinishBinding(view as FrameLayout)
        }
    }
}
