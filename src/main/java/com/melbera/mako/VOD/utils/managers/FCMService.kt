/*
 * Turns Firebase Cloud Messaging data payloads into custom-layout notifications and saves
 * refreshed registration tokens to shared preferences. onMessageReceived passes the data map to
 * handleNow only when the application reports no open activities. handleNow reads the title, text,
 * image, url, sound and pushId fields, then builds a SplashActivity launch intent that carries the
 * deeplink. It then picks a channel and fills RemoteViews layouts. The notification is posted at
 * once, or, when an image URL is given, only after Glide delivers the bitmap.
 */
package com.melbera.mako.VOD.utils.managers

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MyApplication
import com.melbera.mako.VOD.controller.activities.SplashActivity
import com.jalnovan.kscore.helpers.Utils

import java.util.Random

class FCMService : FirebaseMessagingService() {
    private val TAG = "firebaseCheck"

    /**
     * If the application is not a MyApplication, or its count is null, it is read as zero
     * activities and the data path runs; an empty data map never produces a notification here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from} current activity = ${(application as? MyApplication)?.numberOfActivities}")

        // Only build a notification ourselves when the app has no running activities
        if (remoteMessage.data.isNotEmpty() && ((application as? MyApplication)?.numberOfActivities ?: 0) == 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            Log.d("deeplinkManager", "FCMService: ${remoteMessage.data}")

            handleNow(remoteMessage.data)
        }

        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: ${remoteMessage.notification?.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")
        sendRegistrationToServer(token)
    }

    private fun scheduleJob() {
        val work = OneTimeWorkRequest.Builder(FCMWorker::class.java)
                .build()
        WorkManager.getInstance(this)
                .beginWith(work)
                .enqueue()
    }

    /**
     * Missing keys become empty strings, and a blank title or description hides its TextView with
     * GONE instead of showing empty text.
     */
    private fun handleNow(data: Map<String, String>) {
        Log.d("pushDebugTag", data.toString())
        val title = data["title"] ?: ""
        // The alert text is used unless it is null or blank, in which case body is used; for alert
        // " " and body "Hi" the description is "Hi".
        val description = data["alert"].let { if (it.isNullOrBlank()) data["body"] else it } ?: ""
        val image = data["image"] ?: ""
        val url = data["url"] ?: ""
        val sound = data["sound"] ?: ""
        // When the key is absent or not an integer, such as "abc", the value falls back to
        // createFakePushId.
        val pushId = try {
            data["pushId"]?.toInt() ?: createFakePushId()
        } catch (e: Exception) {
            createFakePushId()
        }

        val intent = Intent(this, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // A fresh timestamp action makes each Intent differ under Intent.filterEquals, so
            // getActivity with the shared request code 0 does not return an earlier pending intent
            // holding old extras.
            action = System.currentTimeMillis().toString()
            putExtra("deeplink", url)
            putExtra("pushId", pushId)
        }
        val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // The channel depends on whether sound is blank, while setSilent below checks only whether
        // the key is present; a sound value of "" selects the mute channel without marking the
        // notification silent.
        val channelId: String = if (sound.isBlank()) {
            //mute sound
            resources.getString(R.string.mute_notification_channel_id)
        } else {
            resources.getString(R.string.default_notification_channel_id)
        }
        val notificationBuilder =
                NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_icon)
                        .setColor(Color.parseColor("#5F498A"))
                        .setSilent(!data.containsKey("sound"))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(this)

        val notificationLayout: RemoteViews =
                if (image.isBlank()) RemoteViews(packageName, R.layout.notification_small_text) else RemoteViews(
                        packageName,
                        R.layout.notification_small_image
                )
        if (title.isNotBlank())
            notificationLayout.setTextViewText(R.id.title, title)
        else
            notificationLayout.setViewVisibility(R.id.title, View.GONE)
        if (description.isNotBlank())
            notificationLayout.setTextViewText(R.id.notificationDescription, description)
        else
            notificationLayout.setViewVisibility(R.id.notificationDescription, View.GONE)
        if (image.isBlank()) {
            notificationBuilder.setCustomContentView(notificationLayout)
            // The id is pushId parsed as an integer, or 0 if that fails, so messages without a
            // numeric pushId share id 0 and each replaces the one before it.
            notificationManager.notify(data["pushId"]?.toIntOrNull() ?: 0, notificationBuilder.build())
        } else {
            val notificationLayoutExpanded = RemoteViews(packageName, R.layout.notification_big_image)
            if (title.isNotBlank())
                notificationLayoutExpanded.setTextViewText(R.id.title, title)
            else
                notificationLayoutExpanded.setViewVisibility(R.id.title, View.GONE)
            if (description.isNotBlank())
                notificationLayoutExpanded.setTextViewText(R.id.notificationDescription, description)
            else
                notificationLayoutExpanded.setViewVisibility(R.id.notificationDescription, View.GONE)
            // skipMemoryCache forces a fresh load, and both layouts are attached and the
            // notification posted inside onResourceReady, so nothing is shown until the bitmap
            // arrives.
            Glide.with(this)
                    .asBitmap()
                    .load(image)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            notificationLayout.setImageViewBitmap(R.id.image, resource)
                            notificationLayoutExpanded.setImageViewBitmap(R.id.image, resource)
                            notificationBuilder.setCustomContentView(notificationLayout)
                                    .setCustomBigContentView(notificationLayoutExpanded)
                            notificationManager.notify(data["pushId"]?.toIntOrNull() ?: 0, notificationBuilder.build())
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
        }

        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * nextInt(10000000) returns 0 to 9999999, so ids fall between 1000000 and 10999999; two calls
     * may return the same id.
     */
    private fun createFakePushId() = Random().nextInt(10000000) + 1000000

    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer")
        // The token is stored under the key "fcmToken" in the preferences file named by
        // shared_preferences_file_key.
        Utils.saveStringToPreferences(
                this,
                applicationContext.getString(R.string.shared_preferences_file_key),
                "fcmToken",
                token
        )
    }
}
