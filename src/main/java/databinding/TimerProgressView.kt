package databinding

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Turn timer bar of the online game screen: a horizontal bar whose maximum is the turn time and
 * whose progress is the time left, both in milliseconds.
 */
class TimerProgressView(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    fun setMaxProgress(maxProgress: Int) {
        max = maxProgress
    }
}
