/*
 * Exposes the views of reward_dialog.xml as typed properties, looked up once at construction. The
 * properties are a ConstraintLayout root, a header, an icon container, a title, a points text, a
 * watch call-to-action and a close icon. Any missing id throws because each lookup ends in !!.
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
 * View binding of res/layout/reward_dialog.xml: its root and one property per view with an id.
 */
class RewardDialogBinding private constructor(val root: FrameLayout) {
    val clGamePlayRewardsRoot = root.findViewById<ConstraintLayout>(R.id.clGamePlayRewardsRoot)!!
    val rewardsHeader = root.findViewById<View>(R.id.rewardsHeader)!!
    val rewardsIcon = root.findViewById<LinearLayout>(R.id.rewardsIcon)!!
    val tvRewardsTitle = root.findViewById<TextView>(R.id.tvRewardsTitle)!!
    val tvRewardsPoints = root.findViewById<TextView>(R.id.tvRewardsPoints)!!
    val tvWatchCTA = root.findViewById<TextView>(R.id.tvWatchCTA)!!
    val ivRewardsClose = root.findViewById<ImageView>(R.id.ivRewardsClose)!!

    companion object {
        /**
         * Inflates detached; the view is added to parent only when attachToParent is true and
         * parent is not null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RewardDialogBinding {
            val view = inflater.inflate(R.layout.reward_dialog, parent, false)
            if (attachToParent) parent?.addView(view)
            return RewardDialogBinding(view as FrameLayout)
        }
    }
}
