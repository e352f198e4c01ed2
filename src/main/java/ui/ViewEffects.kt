package ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/** Decorative effects on views. */
object ViewEffects {
    /** A slow endless pulse (the view grows a little and shrinks back). */
    fun startPulse(view: View) {
        for (property in arrayOf("scaleX", "scaleY")) {
            ObjectAnimator.ofFloat(view, property, 1f, 1.08f).apply {
                duration = 900
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }
}
