package com.selrivio.tigerandgoats.model

/** The extra data of a push notification, parsed per notification type. */
interface PushNotificationData
