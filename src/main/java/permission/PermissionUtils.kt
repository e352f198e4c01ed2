/*
 * Reports whether the app may post notifications, using an application context captured once.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.selrivio.tigerandgoats.SelriVioApplication

object PermissionUtils {
    private lateinit var appContext: Context

    /**
     * Must run before isNotificationPermissionGranted on Android 13 and later. Otherwise reading
     * the unset lateinit appContext throws UninitializedPropertyAccessException.
     */
    fun initialize() {
        appContext = SelriVioApplication.instance.applicationContext
    }

    /** Notifications need no run-time permission below Android 13. */
    fun isNotificationPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }
}
