/*
 * Carries the cutOffTime that CHASE_BACK needs; zero counts as missing.
 */
package com.selrivio.tigerandgoats.model

data class ChaseBackPushNotificationData(val cutOffTime: Long) : PushNotificationData
