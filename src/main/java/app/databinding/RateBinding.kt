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

    val d = rootView.findViewById<ConstraintLayout>(R.id.clRateRoot)!!
    val c = rootView.findViewById<LinearLayout>(R.id.rateSection)!!
    val r = rootView.findViewById<TextView>(R.id.rateUs)!!
    val o = rootView.findViewById<TextView>(R.id.feedbackNudge)!!
    val m = rootView.findViewById<TextView>(R.id.askMeLater)!!
    val b = rootView.findViewById<LinearLayout>(R.id.feedbackForm)!!
    val e = rootView.findViewById<EditText>(R.id.feedbackEmail)!!
    val f = rootView.findViewById<EditText>(R.id.feedbackText)!!
    val n = rootView.findViewById<TextView>(R.id.feedbackSend)!!
    val h = rootView.findViewById<ImageView>(R.id.rateClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RateBinding {
            val view = inflater.inflate(R.layout.rate, parent, false)
            if (attachToParent) parent?.addView(view)
            return RateBinding(view as FrameLayout)
        }
    }
}
