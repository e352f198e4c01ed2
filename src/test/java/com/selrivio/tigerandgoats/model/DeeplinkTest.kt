package com.selrivio.tigerandgoats.model

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun homeIntent(path: String): Intent? =
        Deeplink.parseDeeplink(context, path, Bundle().apply { putString("rid", "r1") }, 7)?.intents?.single()

    @Test
    fun eachPathOpensHomeWithItsExtrasAndOtherPathsNothing() {
        val invite = homeIntent("onlineinvite")!!
        assertEquals(HomeActivity::class.java.name, invite.component!!.className)
        assertEquals(1, invite.getIntExtra("deeplink", 0))
        assertEquals("r1", invite.getStringExtra("rid"))
        assertEquals(7, invite.getIntExtra("notification_id", 0))

        val join = homeIntent("join")!!
        assertEquals(2, join.getIntExtra("deeplink", 0))
        assertEquals("r1", join.getStringExtra("rid"))

        val dashboard = homeIntent("dashboard")!!
        assertFalse(dashboard.hasExtra("deeplink"))
        assertTrue(dashboard.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        assertNull(homeIntent("Join"))
        assertNull(homeIntent("share"))
    }

    @Test
    fun queryKeyWithoutEqualsGetsEmptyTextAndTheFirstOccurrenceWins() {
        val options = Deeplink.parseOptions(Uri.parse("https://share.boardstudio.example/join?rid&a=1&a=2&b=x%20y"))
        assertEquals("", options.getString("rid"))
        assertEquals("1", options.getString("a"))
        assertEquals("x y", options.getString("b"))
        assertTrue(Deeplink.parseOptions(null).isEmpty)
    }
}
