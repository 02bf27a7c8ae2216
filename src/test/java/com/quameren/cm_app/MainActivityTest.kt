/*
 * Launches MainActivity under Robolectric and checks what its start-up leaves behind. That means
 * the notification channels registered with the NotificationManager and a FlutterEngine whose
 * plugin channels answer calls. setup drives each new activity through create, start and resume
 * before anything is checked.
 */
package com.quameren.cm_app

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import testing.RecordedResult

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchCreatesTheChannelsWithSoundAndVibration() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels are keyed by id so each can be checked by name, and comparing the full key set
        // rules out any further channel.
        val channels = manager.notificationChannels.associateBy { it.id }
        assertEquals(setOf("MAIL.SENT", "INTEREST.SENT", "MARKETING", "CmAppChannel"), channels.keys)
        assertEquals("Messages about your account and your contacts", channels["MAIL.SENT"]!!.description)
        assertEquals("Interests that members show in you", channels["INTEREST.SENT"]!!.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels["INTEREST.SENT"]!!.importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels["MARKETING"]!!.importance)
        // Every channel plays the raw default_sound resource and vibrates with the pattern 0 ms
        // wait, then 1000 ms on.
        for (channel in channels.values) {
            assertEquals("android.resource://com.quameren.cm_app/" + R.raw.default_sound, channel.sound.toString())
            assertArrayEquals(longArrayOf(0, 1000), channel.vibrationPattern)
        }
    }

    @Test
    fun engineConfigurationRegistersEveryPlugin() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine
        // One call per plugin channel, each to a method that plugin knows; any answer other than
        // notImplemented passes, so a failing call still shows the plugin is registered.
        val calls = mapOf(
            "com.quameren.age_signals_flutter" to MethodCall("getAgeSignals", null),
            "bmp_flutter_sdk" to MethodCall("setLogLevel", 4),
            "dev.flutter.pigeon.google_sign_in_android.GoogleSignInApi.revokeAccess" to MethodCall("revokeAccess", listOf<Any>()))
        for ((channel, call) in calls) {
            val result = RecordedResult()
            engine.dartExecutor.send(channel, call, result)
            shadowOf(Looper.getMainLooper()).idle()
            assertNotEquals(channel, "notImplemented", result.reply)
            assertNotNull(channel, result.reply)
        }
    }
}
