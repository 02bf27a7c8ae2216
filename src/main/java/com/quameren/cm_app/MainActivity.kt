/*
 * On Android 8.0 (API 26) and newer, registers four notification channels while the Flutter engine
 * is being configured; older versions skip this. All four share one raw sound resource, one set of
 * audio attributes and one vibration pattern. Each channel follows the same order:
 * NotificationChannelFactory.prepare(), a factory create call, per-channel setup, then
 * registration with the NotificationManager.
 */
package com.quameren.cm_app

import channels.NotificationChannelFactory
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Notification channels exist only from API 26, so older devices create nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Android reads the pattern as alternating off/on durations: 0 ms of delay, then 1000
            // ms of vibration.
            val vibrationPattern = longArrayOf(0, 1000)
            // Build the URI of the raw notification sound
            val soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.default_sound)
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            // Channel ids come from string resources; each description is taken from the matching
            // media_* string.
            val transactionalChannelId = getString(R.string.transactional)
            val transactionalChannelName = getString(R.string.media_transactional)
            NotificationChannelFactory.prepare()
            val transactionalChannel = NotificationChannelFactory
                .createChannel(transactionalChannelId)
            transactionalChannel.description = transactionalChannelName

            transactionalChannel.setSound(soundUri, audioAttributes)
            transactionalChannel.vibrationPattern = vibrationPattern
            // Android fixes a channel's sound and vibration when the channel is first created, so
            // changing them here has no effect on devices where that id already exists.
            notificationManager.createNotificationChannel(transactionalChannel)

            val interestChannelId = getString(R.string.interest)
            val interestChannelName = getString(R.string.media_interest)
            NotificationChannelFactory.prepare()
            val interestChannel = NotificationChannelFactory
                .createChannel(interestChannelId)
            interestChannel.description = interestChannelName

            interestChannel.setSound(soundUri, audioAttributes)
            interestChannel.vibrationPattern = vibrationPattern
            notificationManager.createNotificationChannel(interestChannel)

            val marketingChannelId = getString(R.string.marketing)
            val marketingChannelName = getString(R.string.media_marketing)
            NotificationChannelFactory.prepare()
            val marketingChannel = NotificationChannelFactory
                .createNamedChannel(marketingChannelId)
            marketingChannel.description = marketingChannelName

            marketingChannel.setSound(soundUri, audioAttributes)
            marketingChannel.vibrationPattern = vibrationPattern
            notificationManager.createNotificationChannel(marketingChannel)

            NotificationChannelFactory.prepare()
            val defaultChannel = NotificationChannelFactory
                .createDefaultChannel()
            // applyDefaults runs before the sound and vibration are set, so those two setters
            // below apply after it.
            NotificationChannelFactory.applyDefaults(defaultChannel)
            defaultChannel.setSound(soundUri, audioAttributes)
            defaultChannel.vibrationPattern = vibrationPattern
            notificationManager.createNotificationChannel(defaultChannel)

        }
    }
}
