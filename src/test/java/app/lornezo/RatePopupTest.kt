/*
 * Opens Home with androidx.startup's provider registered, then taps the rate button. It checks
 * both routes out of the popup. Sending feedback writes to the Firebase realtime database and a
 * preference flag, and empties the popup container. The rate button starts an activity whose data
 * URI names this package and sets its own preference flag.
 */
package app.lornezo

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.startup.InitializationProvider
import com.google.firebase.database.FirebaseDatabase
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import prefs.PreferenceStore

/** The rate popup as Home's rate button opens it. */
@RunWith(RobolectricTestRunner::class)
class RatePopupTest {

    /**
     * Runs main-looper tasks due within the next second of scheduler time.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun homeWithRatePopup(): HomeActivity {
        // Registers the startup provider so its initializers run before Home is built, as on a
        // device.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selrivio.tigerandgoats.androidx-startup")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.ivRateUs)!!.performClick()
        idle()
        // isShown is true only when the popup and all its ancestors are visible and attached.
        assertTrue(home.findViewById<View>(R.id.clRateRoot)!!.isShown)
        return home
    }

    @Test
    fun feedbackIsStoredAndClosesThePopup() {
        val home = homeWithRatePopup()
        home.findViewById<View>(R.id.feedbackNudge)!!.performClick()
        idle()
        assertTrue(home.findViewById<View>(R.id.feedbackForm)!!.isShown)
        home.findViewById<EditText>(R.id.feedbackText)!!.setText("The lines are hard to see")
        home.findViewById<View>(R.id.feedbackSend)!!.performClick()
        // Stored from a pool thread.
        repeat(20) { Thread.sleep(10); idle() }
        // The check searches every stored child for the text, so it does not depend on the key the
        // record was written under.
        val stored = FirebaseDatabase.getInstance().getReference("feedback_data").get().result.value as Map<*, *>
        assertTrue(stored.values.any { (it as Map<*, *>)["feedback"] == "The lines are hard to see" })
        assertTrue(PreferenceStore.getBoolean(home, "PREF_FEEDBACK_GIVEN"))
        // An empty popupView after sending shows the popup was removed from its container.
        assertEquals(0, home.findViewById<ViewGroup>(R.id.popupView)!!.childCount)
    }

    @Test
    fun rateUsOpensTheStorePage() {
        val home = homeWithRatePopup()
        home.findViewById<View>(R.id.rateUs)!!.performClick()
        idle()
        val page = shadowOf(home).nextStartedActivity
        // Only the id parameter is checked, not the URI's scheme or host.
        assertTrue(page.data.toString().contains("id=${home.packageName}"))
        assertTrue(PreferenceStore.getBoolean(home, "PREF_RATE_GIVEN"))
    }
}
