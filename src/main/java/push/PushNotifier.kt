package push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import startup.AppInitializer
import app.resource.StyleRes
import app.util.CalendarUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.model.FirebasePushNotification
import com.selrivio.tigerandgoats.model.FirebasePushNotificationType

/**
 * Posts the app's own push notifications. The body of such a push is a FirebasePushNotification
 * in JSON; it is shown only when this app version is in its range, its type is known, its extra
 * data passes the type's checks and no notification of that type was shown today.
 */
object PushNotifier {
    fun handle(title: String?, body: String?) {
        val notification = try {
            Gson().fromJson(body, FirebasePushNotification::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return
        val context = SelriVioApplication.instance
        if (appVersion(context) !in notification.minAppVersion..notification.maxAppVersion) return
        val type = FirebasePushNotificationType.valueOf(notification.type) ?: return
        val extras = type.buildExtraData(notification.extra)
        if (!type.isValidationDataAvailable(extras) || !type.isValidNotification(extras!!)) return
        if (type.lastNotificationTime() >= CalendarUtils.todayStartMillis) return

        val pendingIntent = type.intent(extras).getPendingIntent(
            type.id, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val built = NotificationCompat.Builder(context, AppInitializer.CHANNEL_ID)
            .setSmallIcon(StyleRes.notificationIcon)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setSubText(notification.summary)
            .setPriority(notification.priority)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        context.getSystemService(NotificationManager::class.java)?.notify(type.id, built)
        type.saveLastNotificationTime()
    }

    private fun appVersion(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else info.versionCode.toLong()
    }
}
