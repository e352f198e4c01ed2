package ui

import android.content.Context
import android.view.View
import com.selrivio.tigerandgoats.model.Callback

/** Called from a view's click listener: the view is pressed in and out, then the callback runs. */
object ClickFeedback {
    private const val PRESSED_SCALE = 0.9f
    private const val HALF_PRESS_MS = 70L

    fun animateClick(view: View, context: Context, callback: Callback) {
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(HALF_PRESS_MS)
            .withEndAction {
                view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_PRESS_MS)
                    .withEndAction { callback.call() }
            }
    }
}
