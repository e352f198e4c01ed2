/*
 * Holds typed references to the views with ids in the inflated draw_popup layout: constraint root,
 * background, container, message and two action texts. Only inflate calls the private constructor,
 * and every lookup runs during construction, so a missing id throws NullPointerException there.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/draw_popup.xml: its root and one property per view with an id.
 */
class DrawPopupBinding private constructor(val root: FrameLayout) {
    val clDrawPopupRoot = root.findViewById<ConstraintLayout>(R.id.clDrawPopupRoot)!!
    val drawPopupBackground = root.findViewById<View>(R.id.drawPopupBackground)!!
    val drawPopupContainer = root.findViewById<LinearLayout>(R.id.drawPopupContainer)!!
    val tvDrawMessage = root.findViewById<TextView>(R.id.tvDrawMessage)!!
    val tvDrawCTA = root.findViewById<TextView>(R.id.tvDrawCTA)!!
    val tvPlayCTA = root.findViewById<TextView>(R.id.tvPlayCTA)!!

    companion object {
        /**
         * parent only supplies layout parameters; the root joins parent only when attachToParent
         * is true, and the cast fails unless the layout's root is a FrameLayout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DrawPopupBinding {
            val view = inflater.inflate(R.layout.draw_popup, parent, false)
            if (attachToParent) parent?.addView(view)
            return DrawPopupBinding(view as FrameLayout)
        }
    }
}
