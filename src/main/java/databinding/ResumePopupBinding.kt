/*
 * Exposes the views of resume_popup.xml as typed properties, looked up once when the binding is
 * constructed. The properties are a ConstraintLayout root, a background, a frame, title and label
 * texts, point and countdown texts, two call-to-action texts and a close icon. All lookups are
 * forced with !!, so a missing id throws during construction.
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
 * View binding of res/layout/resume_popup.xml: its root and one property per view with an id.
 */
class ResumePopupBinding private constructor(val root: FrameLayout) {
    /**
     * This ConstraintLayout sits inside the FrameLayout root, so showing or hiding the popup may
     * target either view.
     */
    val clRewardPopupRoot = root.findViewById<ConstraintLayout>(R.id.clRewardPopupRoot)!!
    val rewardsBackground = root.findViewById<View>(R.id.rewardsBackground)!!
    val rewardsFrame = root.findViewById<LinearLayout>(R.id.rewardsFrame)!!
    val tvRewardTitle = root.findViewById<TextView>(R.id.tvRewardTitle)!!
    val tvDailyRewardLabel = root.findViewById<TextView>(R.id.tvDailyRewardLabel)!!
    val tvDailyRewardPoints = root.findViewById<TextView>(R.id.tvDailyRewardPoints)!!
    val tvNextRewardTime = root.findViewById<TextView>(R.id.tvNextRewardTime)!!
    val tvVideoRewardPoints = root.findViewById<TextView>(R.id.tvVideoRewardPoints)!!
    val tvWatchAdCTA = root.findViewById<TextView>(R.id.tvWatchAdCTA)!!
    val tvRemoveAdsCTA = root.findViewById<TextView>(R.id.tvRemoveAdsCTA)!!
    val ivRewardsClose = root.findViewById<ImageView>(R.id.ivRewardsClose)!!

    companion object {
        /**
         * attachToParent defaults to false, so by default the caller must add root to a parent
         * itself.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ResumePopupBinding {
            val view = inflater.inflate(R.layout.resume_popup, parent, false)
            if (attachToParent) parent?.addView(view)
            return ResumePopupBinding(view as FrameLayout)
        }
    }
}
