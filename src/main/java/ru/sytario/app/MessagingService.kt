/*
 * Turns incoming Firebase data messages into system notifications. A message is shown only when
 * its data has a thumbnail entry. That image is downloaded on the spot and used as both the large
 * icon and the big picture, with the notification body as the title. Tapping the notification
 * opens EnterActivity with content_type and content_id from the data. The static ID counter gives
 * each notification in the process a new id, so later notifications don't replace earlier ones.
 */
package ru.sytario.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.sytario.app.activities.EnterActivity
import java.io.IOException
import java.net.URL

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with an empty data map, or without a thumbnail entry, produce no notification.
        if (remoteMessage.data.isNotEmpty()) {
            val imageUrl = remoteMessage.data["thumbnail"]
            if (imageUrl != null) {
                // The download blocks the thread until it finishes; FCM calls onMessageReceived
                // off the main thread.
                val bitmap = getBitmapfromUrl(imageUrl)
                // The body is null when the message has no notification payload; the title is then
                // empty.
                val msg = remoteMessage.notification?.body
                sendNotification(msg, bitmap, remoteMessage.data)
            }
        }
    }

    /**
     * Downloads and decodes the picture; null when it can't be had.
     */
    private fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        return try {
            // A stream that doesn't decode as an image also yields null, through decodeStream.
            URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

    private fun sendNotification(
            messageBody: String?,
            image: Bitmap?,
            data: Map<String, String>
    ) {
        val context = this
        val intent = Intent(context, EnterActivity::class.java)
        // CLEAR_TOP clears any activities above an existing EnterActivity, so the tap doesn't
        // stack another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("content_type", data["content_type"])
        intent.putExtra("content_id", data["content_id"])
        // FLAG_ONE_SHOT lets this intent be sent only once. The request code is the id this
        // notification gets below, so each notification keeps its own content.
        val pendingIntent = PendingIntent.getActivity(
                context, ID + 1 /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentTitle(messageBody)
                .setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Pre-increment: with ID at 0, this notification gets id 1, which matches the ID + 1
        // request code computed above.
        notificationManager.notify(++ID, notificationBuilder.build())
    }

    companion object {
        /**
         * Kept only in memory; each new process starts counting from 0 again.
         */
        var ID:Int = 0
    }
}
