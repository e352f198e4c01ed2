/*
 * Carries one push message's texts, app version bounds, type, priority, primaryCTA and an optional
 * extra string.
 */
package com.selrivio.tigerandgoats.model

data class FirebasePushNotification(
    val title:String,
    val body: String,
    val summary: String,
    val minAppVersion: Int,
    val maxAppVersion: Int,
    val type: Int,
    val priority: Int,
    val primaryCTA: String,
    val extra: String?) {
}
