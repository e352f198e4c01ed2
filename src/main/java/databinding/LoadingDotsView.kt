package databinding

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Row of dots that fade in and out one after another while something loads.
 */
class LoadingDotsView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val animators = ArrayList<ObjectAnimator>()

    /** Replaces the dots with [count] new ones; a running animation stops. */
    fun setDotsCount(count: Int) {
        stopLoading()
        removeAllViews()
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0xFFFFFFFF.toInt())
                }
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
            })
        }
    }

    /** Pulses the dots in turn, each starting 150 ms after the one before it, until detached. */
    fun startLoading() {
        stopLoading()
        for (i in 0 until childCount) {
            animators.add(ObjectAnimator.ofFloat(getChildAt(i), "alpha", 1f, 0.2f).apply {
                duration = 600
                startDelay = 150L * i
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            })
        }
    }

    private fun stopLoading() {
        animators.forEach { it.cancel() }
        animators.clear()
    }

    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }
}
