/*
 * Looks up each view of the more-games layout once, while the binding is built, so callers reach
 * them as properties. The constructor is private, so inflate is the only way to get a binding.
 * Each lookup ends in !!, so a layout without one of these ids throws NullPointerException at
 * construction.
 */
package app.databinding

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
 * View binding of res/layout/more_games.xml: its root and one property per view with an id.
 */
class MoreGamesBinding private constructor(private val rootView: FrameLayout) {
    fun getRoot(): FrameLayout = rootView

    val clMoreGamesRoot = rootView.findViewById<ConstraintLayout>(R.id.clMoreGamesRoot)!!
    val moreGamesBackground = rootView.findViewById<View>(R.id.moreGamesBackground)!!
    val moreGamesFrame = rootView.findViewById<LinearLayout>(R.id.moreGamesFrame)!!
    val moreGamesIcon = rootView.findViewById<ImageView>(R.id.moreGamesIcon)!!
    val moreGamesTitle = rootView.findViewById<TextView>(R.id.moreGamesTitle)!!
    val moreGamesDescription = rootView.findViewById<TextView>(R.id.moreGamesDescription)!!
    val moreGamesCta = rootView.findViewById<TextView>(R.id.moreGamesCta)!!
    val moreGamesClose = rootView.findViewById<ImageView>(R.id.moreGamesClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): MoreGamesBinding {
            // Inflated unattached, so the call returns the layout's own root; parent only supplies
            // layout params.
            val view = inflater.inflate(R.layout.more_games, parent, false)
            // Attaching by hand keeps view the layout's root. With a null parent, attachToParent
            // has no effect.
            if (attachToParent) parent?.addView(view)
            // The cast fails when the layout's root is not a FrameLayout.
            return MoreGamesBinding(view as FrameLayout)
        }
    }
}
