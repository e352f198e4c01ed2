package startup

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

/** Process set-up; called from attachBaseContext and again from onCreate, so it may run twice. */
object AppInitializer {
    /** The channel PushNotifier posts on. */
    const val CHANNEL_ID = "push"

    fun setup(app: Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again changes nothing.
            val channel = NotificationChannel(
                CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT
            )
            app.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
