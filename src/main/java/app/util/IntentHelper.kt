/*
 * Opens system settings screens and the Play Store listing, and reads telephony and package
 * details. Every launch catches and logs its failure, and each launch with a fallback tries that
 * fallback once.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.selrivio.tigerandgoats.SelriVioApplication

object IntentHelper {
    /**
     * Serves as the fallback for openInternetSettings and is used directly below Android Q.
     */
    private fun openWirelessSettings(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        } catch (e: Exception) {
            ErrorLogger.logException(IntentHelper::class.java.simpleName, e)
        }
    }

    /**
     * The first three digits of the network operator code are the mobile country code. If the
     * operator is empty or the service is unavailable, the fixed code "310" is returned.
     */
    fun getMobileCountryCode(): String {
        val telephonyManager = SelriVioApplication.instance.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val networkOperator = telephonyManager?.networkOperator
        return if (!TextUtils.isEmpty(networkOperator)) {
            networkOperator!!.substring(0, 3)
        } else {
            "310"
        }
    }

    /**
     * An app counts as installed only when it has a launch intent, so packages with no launcher
     * activity report false.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return context.packageManager.getLaunchIntentForPackage(packageName) != null
    }

    /**
     * First targets the Play Store app by package. If that launch fails, the same details URL is
     * opened without a package so any handler, such as a browser, can take it. The referrer query
     * tags the visit with a source, medium and campaign.
     */
    fun openPlayStore(context: Context, packageId: String?) {
        try {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id=$packageId" +
                        "&referrer=utm_source%3Dbaaghchal%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                )
            )
            i.setPackage("com.android.vending")
            context.startActivity(i)
        } catch (e: Exception) {
            try {
                ErrorLogger.logException(IntentHelper::class.java.simpleName, e)
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageId" +
                                "&referrer=utm_source%3Dbaaghchal%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                        )
                    )
                )
            } catch (ex: Exception) {
                ErrorLogger.logException(IntentHelper::class.java.simpleName, ex)
            }
        }
    }

    fun openInternetSettings(context: Context) {
        // The connectivity panel exists only from Android Q, and if it can't open, the wireless
        // settings screen is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                context.startActivity(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
            } catch (e: Exception) {
                ErrorLogger.logException(IntentHelper::class.java.simpleName, e)
                openWirelessSettings(context)
            }
        } else {
            openWirelessSettings(context)
        }
    }
}
