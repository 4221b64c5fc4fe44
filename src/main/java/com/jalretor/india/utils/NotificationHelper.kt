/*
 * Wraps the system NotificationManager so callers post and cancel by id. The constructor creates
 * the low-importance app channel, so it has to run before the first notify on API 26 and later.
 */
package com.jalretor.india.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.kannada.radios.R

/**
 * Posts and cancels notifications. On API 26+ it first makes sure the channel the service posts on
 * (R.string.default_notification_channel_id) exists.
 */
class NotificationHelper(context: Context) {
    /**
     * Looked up once per helper; notify with an id already showing replaces that notification, and
     * cancel removes it.
     */
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = context.getString(R.string.default_notification_channel_id)
            // The channel is created only once, however many helpers are built, and the app name
            // becomes its user-visible label.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
    }

    fun notify(id: Int, notification: Notification) {
        manager.notify(id, notification)
    }

    fun cancel(id: Int) {
        manager.cancel(id)
    }
}
