/*
 * Turns the notification part of each incoming Firebase Cloud Messaging push into a system
 * notification that opens MainActivity when tapped. onMessageReceived logs any data payload, then
 * hands the notification body to showNotification, which builds the tap intent, makes sure the
 * channel exists on Android O and later, and posts the notification. Messages that carry only data
 * are logged but never shown.
 */
package com.jalretor.india.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.kannada.radios.R
import com.jalretor.india.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private fun showNotification(body: String?) {
        val i = Intent(this, MainActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT means this pending intent can be sent only once, so tapping the
        // notification launches MainActivity a single time.
        val pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.firebase_notification_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pi)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification is not shown unless its channel exists, so the channel
            // is created before notify; calling this again with the same id does not add a second
            // channel.
            notificationManager.createNotificationChannel(NotificationChannel(getString(R.string.firebase_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking another one.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(logTag, "Message data payload: " + remoteMessage.data)
        }
        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification!!
            Log.d(logTag, "Message Notification Body: " + notification.body)
            showNotification(notification.body)
        }
    }

    /**
     * The new token goes only to the superclass; nothing here stores or sends it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object {
        private val logTag = "MyFirebaseMsgService"
    }
}
