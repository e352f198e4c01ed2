package com.selrivio.tigerandgoats

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.selrivio.tigerandgoats.view.activity.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start class: runs the app from the launcher as Android starts it (the application from the
 * manifest, androidx.startup's provider, the splash's 3 s), lands on Home, prints Home's visible
 * texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherRunsOutTheSplashAndOpensHome() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selrivio.tigerandgoats.androidx-startup")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        // The splash's 3 s in 50 ms steps, with a little real time in each for the splash's ad
        // load on its pool thread, which reports back on the main looper as on a device.
        repeat(62) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        val root = home.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("Home screen texts:")
        texts.forEach { println("  $it") }
        assertTrue(texts.isNotEmpty())

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/home.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen picture: target/home.png")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
