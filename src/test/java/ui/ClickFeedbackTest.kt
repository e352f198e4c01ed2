package ui

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClickFeedbackTest {
    @Test
    fun pressAnimatesThenRunsTheCallbackOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        var calls = 0
        ClickFeedback.animateClick(view, activity) { calls++ }
        assertEquals(0, calls)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(1, calls)
        assertEquals(1f, view.scaleX)
    }
}
