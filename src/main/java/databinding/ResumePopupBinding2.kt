/*
 * Exposes the views of resume_popup_2.xml as typed properties, found once during construction. The
 * properties are a ConstraintLayout root, a background, a frame, two TextView buttons and a close
 * icon. A missing id throws at construction.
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
 * View binding of res/layout/resume_popup_2.xml: its root and one property per view with an id.
 */
class ResumePopupBinding2 private constructor(val root: FrameLayout) {
    val clResumePopupRoot = root.findViewById<ConstraintLayout>(R.id.clResumePopupRoot)!!
    val resumeBackground = root.findViewById<View>(R.id.resumeBackground)!!
    val resumeFrame = root.findViewById<LinearLayout>(R.id.resumeFrame)!!
    /**
     * btnResume and btnNewGame are TextViews, not Buttons, so they act on clicks only through
     * listeners set on them.
     */
    val btnResume = root.findViewById<TextView>(R.id.btnResume)!!
    val btnNewGame = root.findViewById<TextView>(R.id.btnNewGame)!!
    val ivGameResumeClose = root.findViewById<ImageView>(R.id.ivGameResumeClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ResumePopupBinding2 {
            val view = inflater.inflate(R.layout.resume_popup_2, parent, false)
            if (attachToParent) parent?.addView(view)
            return ResumePopupBinding2(view as FrameLayout)
        }
    }
}
