/*
 * Finds every view of the rate layout once, under the FrameLayout root, and keeps the results for
 * callers. Bindings come only from inflate, since the constructor is private. A layout missing any
 * listed id makes the matching !! throw NullPointerException before the binding exists.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/rate.xml: its root and one property per view with an id.
 */
class RateBinding private constructor(private val rootView: FrameLayout) {
    fun getRoot(): FrameLayout = rootView

    val clRateRoot = rootView.findViewById<ConstraintLayout>(R.id.clRateRoot)!!
    val rateSection = rootView.findViewById<LinearLayout>(R.id.rateSection)!!
    val rateUs = rootView.findViewById<TextView>(R.id.rateUs)!!
    val feedbackNudge = rootView.findViewById<TextView>(R.id.feedbackNudge)!!
    val askMeLater = rootView.findViewById<TextView>(R.id.askMeLater)!!
    val feedbackForm = rootView.findViewById<LinearLayout>(R.id.feedbackForm)!!
    val feedbackEmail = rootView.findViewById<EditText>(R.id.feedbackEmail)!!
    val feedbackText = rootView.findViewById<EditText>(R.id.feedbackText)!!
    val feedbackSend = rootView.findViewById<TextView>(R.id.feedbackSend)!!
    val rateClose = rootView.findViewById<ImageView>(R.id.rateClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RateBinding {
            // Inflated without attaching, so the returned view is the layout's root and not
            // parent.
            val view = inflater.inflate(R.layout.rate, parent, false)
            // Added by hand only when asked; a null parent skips it.
            if (attachToParent) parent?.addView(view)
            // A root of any other type than FrameLayout fails this cast.
            return RateBinding(view as FrameLayout)
        }
    }
}
