package com.quameren.cm_app

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchCreatesTheChannelsWithSoundAndVibration() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channels = manager.notificationChannels.associateBy { it.id }
        assertEquals(setOf("TRANSACTIONAL", "MARKETING", "CmAppChannel"), channels.keys)
        assertEquals("Messages about your account and your contacts", channels["TRANSACTIONAL"]!!.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels["MARKETING"]!!.importance)
        for (channel in channels.values) {
            assertEquals("android.resource://com.quameren.cm_app/" + R.raw.default_sound, channel.sound.toString())
            assertArrayEquals(longArrayOf(0, 1000), channel.vibrationPattern)
        }
    }
}
