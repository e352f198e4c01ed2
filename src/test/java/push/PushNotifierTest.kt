/*
 * Robolectric tests of PushNotifier.handle. Each test feeds it a chase-back message built as JSON
 * text, then counts the notifications held by the shadowed NotificationManager.
 */
package push

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotifierTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so the count is read again on each access and reflects the notifications
     * present at that moment; the shadow's list empties once cancelAll runs.
     */
    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.size

    /**
     * The defaults give a version window of 0 to 1000 and type 1. Each test overrides one
     * parameter to build a message that should not be posted.
     */
    private fun chaseBack(minVersion: Int = 0, maxVersion: Int = 1000, type: Int = 1) =
        """{"title":"Come back","body":"The tigers wait","summary":"","minAppVersion":$minVersion,
           "maxAppVersion":$maxVersion,"type":$type,"priority":0,"primaryCTA":"",
           "extra":"{\"cutOffTime\":86400}"}"""

    @Test
    fun chaseBackIsPostedAtMostOnceADay() {
        PushNotifier.handle("t", chaseBack())
        assertEquals(1, posted)
        context.getSystemService(NotificationManager::class.java)!!.cancelAll() // the user dismisses it
        // The first notification was dismissed, so a count of 0 here shows the repeat was refused
        // rather than posted again.
        PushNotifier.handle("t", chaseBack())
        assertEquals(0, posted)
    }

    @Test
    fun chaseBackSkipsOtherVersionsUnknownTypesAndBadJson() {
        // Recent online players: SplashAndDeepLinkTest, after an online game.
        PushNotifier.handle("t", chaseBack(minVersion = 1000, maxVersion = 2000))
        PushNotifier.handle("t", chaseBack(type = 9))
        // Text that is not JSON has to be handled without throwing, because an exception would
        // fail the test before the assertion runs.
        PushNotifier.handle("t", "not json")
        assertEquals(0, posted)
    }
}
