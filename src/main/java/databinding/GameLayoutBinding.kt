/*
 * Wraps the inflated game_layout tree so callers reach its views through typed properties instead
 * of searching the tree themselves. The companion's inflate builds the tree, and the private
 * constructor resolves each view once, in declaration order. Every lookup ends in !!, so a layout
 * that lacks any listed id fails with a NullPointerException while the binding is built, not on
 * first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/game_layout.xml: its root and one property per view with an id.
 */
class GameLayoutBinding private constructor(val root: FrameLayout) {
    val clActionPopupRoot = root.findViewById<ConstraintLayout>(R.id.clActionPopupRoot)!!
    val popupBackground = root.findViewById<View>(R.id.popupBackground)!!
    val popupForeground = root.findViewById<LinearLayout>(R.id.popupForeground)!!
    val tvActionTitle = root.findViewById<TextView>(R.id.tvActionTitle)!!
    val tvQuitCTA = root.findViewById<TextView>(R.id.tvQuitCTA)!!
    val tvPauseCTA = root.findViewById<TextView>(R.id.tvPauseCTA)!!
    val nativeAdView = root.findViewById<FrameLayout>(R.id.nativeAdView)!!
    val adAppIcon = root.findViewById<ImageView>(R.id.adAppIcon)!!
    val adHeadline = root.findViewById<TextView>(R.id.adHeadline)!!
    val adAdvertiser = root.findViewById<TextView>(R.id.adAdvertiser)!!
    val adStars = root.findViewById<RatingBar>(R.id.adStars)!!
    val adMedia = root.findViewById<FrameLayout>(R.id.adMedia)!!
    val adCallToAction = root.findViewById<Button>(R.id.adCallToAction)!!
    val ivActionClose = root.findViewById<ImageView>(R.id.ivActionClose)!!

    companion object {
        /**
         * The tree is always inflated unattached. A non-null parent only supplies the root's
         * layout params, and attachToParent then adds the view by hand. With a null parent that
         * add does nothing. A root that is not a FrameLayout throws ClassCastException at the
         * cast.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): GameLayoutBinding {
            val view = inflater.inflate(R.layout.game_layout, parent, false)
            if (attachToParent) parent?.addView(view)
            return GameLayoutBinding(view as FrameLayout)
        }
    }
}
