/*
 * Exposes the toss popup's views as typed properties, found once when the binding is built. The
 * properties are a root, a background, a container, a piece image, a message text and a close
 * icon. All six lookups use !!, so a missing id throws during construction.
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
 * View binding of res/layout/toss.xml: its root and one property per view with an id.
 */
class TossBinding private constructor(val root: FrameLayout) {
    val clTossPopupRoot = root.findViewById<ConstraintLayout>(R.id.clTossPopupRoot)!!
    val tossPopupBackground = root.findViewById<View>(R.id.tossPopupBackground)!!
    val tossPopupContainer = root.findViewById<LinearLayout>(R.id.tossPopupContainer)!!
    val ivTossPiece = root.findViewById<ImageView>(R.id.ivTossPiece)!!
    val tvTossMessage = root.findViewById<TextView>(R.id.tvTossMessage)!!
    val ivTossClose = root.findViewById<ImageView>(R.id.ivTossClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TossBinding {
            // Inflates unattached; a true attachToParent with a null parent attaches nothing.
            val view = inflater.inflate(R.layout.toss, parent, false)
            if (attachToParent) parent?.addView(view)
            return TossBinding(view as FrameLayout)
        }
    }
}
