/*
 * Robolectric tests feed hand-built data messages to NotificationService.onMessageReceived and
 * check two results: the notifications held by the NotificationManager's shadow, and the query
 * strings that reach a local tracking endpoint. Before each test, serve() does four things: it
 * starts an HttpServer that records every tracking query and answers 500 only for id=fail, serves
 * a PNG for image downloads, reports no running processes, and builds MainActivity so the channels
 * exist. Tracking calls and image downloads end on other threads, so each test polls with waitFor,
 * which idles the main looper between checks. Server threads write the tracked list and the test
 * thread reads it.
 */
package com.quameren.cm_app

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    /**
     * setupService creates the service and runs its onCreate. The manager is the service's own
     * NotificationManager, whose shadow records each posted notification.
     */
    private val service = Robolectric.setupService(NotificationService::class.java)
    private val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Holds one entry per tracking request, in arrival order, or null when a request has no query.
     * Adds happen while synchronized on the list.
     */
    private val tracked = mutableListOf<String?>()
    private lateinit var server: HttpServer
    private lateinit var imageUrl: String

    @Before
    fun serve() {
        // The push-tracking endpoint is the app's setting; the test serves it and an image on loopback.
        val url = URI(service.getString(R.string.push_tracking_url))
        // The port is read from the configured tracking URL so the app's request reaches this
        // server. A backlog of 0 lets the system pick its default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0)
        server.createContext(url.path) { exchange ->
            synchronized(tracked) { tracked.add(exchange.requestURI.query) }
            // A length of -1 sends no body. The 500 for id=fail lets a test check that a failed
            // tracking call does not stop the push.
            exchange.sendResponseHeaders(if (exchange.requestURI.query == "id=fail") 500 else 200, -1)
            exchange.close()
        }
        // The path is relative to the working directory, so the tests must run from the module
        // folder that holds src/main/res.
        val image = File("src/main/res/drawable/ic_disc_full_filled.png").readBytes()
        server.createContext("/image.png") { exchange ->
            exchange.sendResponseHeaders(200, image.size.toLong())
            exchange.responseBody.use { it.write(image) }
        }
        server.start()
        // Same server and port as tracking. The retention test passes this as "image" and expects
        // a large icon.
        imageUrl = "http://127.0.0.1:${url.port}/image.png"
        // The app is in the background.
        val activityManager = service.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(emptyList())
        // The app's start creates its notification channels.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() = server.stop(0)

    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("cm@fcm").setMessageId("m1").setData(mapOf(*data)).build())

    /** The user turns the channel off in the system settings. */
    private fun disable(id: String) {
        // The importance is changed on the object the lookup returns. The tests count on later
        // lookups seeing the change.
        manager.getNotificationChannel(id).importance = NotificationManager.IMPORTANCE_NONE
    }

    /** Runs the main looper until the condition holds, while the HTTP calls finish on other threads. */
    private fun waitFor(millis: Long = 20000, condition: () -> Boolean) {
        // waitFor never fails by itself: on timeout it returns and the next assertion fails. With
        // a condition of false it becomes a fixed wait, used to let late posts or tracking calls
        // arrive before checking that they did not happen. 2000 ms is about 100 rounds of idle,
        // check and a 20 ms sleep.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }


    private fun posted(): List<Notification> = shadowOf(manager).allNotifications

    @Test
    fun retentionMessageIsPostedOnTheMarketingChannelAndTracked() {
        receive("type" to "retention", "id" to "r1", "title" to "Come back", "text" to "We miss you", "image" to imageUrl)
        // Only the tracking hit is awaited. The assertions below expect the notification to be
        // posted by then.
        waitFor { tracked.isNotEmpty() }
        val notification = posted().single()
        assertEquals("MARKETING", notification.channelId)
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("We miss you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notification.getLargeIcon())
        assertEquals(listOf("id=r1"), tracked)

        // Each notification opens the app with its own message.
        receive("type" to "retention", "id" to "r2", "title" to "Again", "text" to "x")
        waitFor { tracked.size == 2 }
        // A retention notification uses its message id's hashCode as its notification id. r1's
        // content intent still carries id r1 after r2 is posted, so the second post did not
        // overwrite the first intent.
        assertEquals("r1", shadowOf(shadowOf(manager).getNotification("r1".hashCode()).contentIntent).savedIntent.getStringExtra("id"))
    }

    @Test
    fun retentionMessageWithoutAnEnabledMarketingChannelIsDropped() {
        // The first message arrives while MARKETING has importance NONE, and the second after the
        // channel is deleted. Neither may post or track.
        disable("MARKETING")
        receive("type" to "retention", "id" to "r1", "title" to "t", "text" to "x")
        manager.deleteNotificationChannel("MARKETING")
        receive("type" to "retention", "id" to "r2", "title" to "t", "text" to "x")
        waitFor(2000) { false }
        assertTrue(posted().isEmpty())
        assertTrue(tracked.isEmpty())
    }

    @Test
    fun winBackRetentionIsOnlyTrackedAndOnlyWithAnId() {
        // The winembackBackground flag matches regardless of case. The second message has no id
        // and must not be tracked.
        receive("type" to "retention", "winembackBackground" to "TRUE", "id" to "w1")
        receive("type" to "retention", "winembackBackground" to "true")
        waitFor { tracked.isNotEmpty() }
        // After w1 arrives, a fixed 2 s wait gives the id-less message time to show up if it
        // wrongly would.
        waitFor(2000) { false }
        assertTrue(posted().isEmpty())
        assertEquals(listOf("id=w1"), tracked)
    }

    @Test
    fun interestMailAndTransactionalMessagesAreShownOnTheAppsChannelsAndTracked() {
        // "True" counts as enabled. An interest notification uses memberId as its notification id,
        // so this one is 42. Its text is built from firstName and age, giving "Ana (31) is
        // interested in you".
        receive("devicePushEnabled" to "True", "notificationType" to "INTEREST.SENT", "id" to "i1",
            "firstName" to "Ana", "age" to "31", "fromMemberId" to "x", "memberId" to "42")
        // Without a memberId, the mail notification gets id 1, as read below.
        receive("devicePushEnabled" to "true", "notificationType" to "MAIL.SENT", "id" to "m1",
            "firstName" to "Bo", "age" to "40")
        // A transactional push without a notification type goes to the mail channel.
        receive("devicePushEnabled" to "true", "type" to "transactional",
            "id" to "t1", "title" to "Receipt", "text" to "Paid", "memberId" to "7")
        // Both counts are awaited because posting and tracking finish independently. tracked is
        // compared as a set because the requests can arrive in any order.
        waitFor { posted().size == 3 && tracked.size == 3 }
        val interest = shadowOf(manager).getNotification(42)
        assertEquals("INTEREST.SENT", interest.channelId)
        assertEquals("42", shadowOf(interest.contentIntent).savedIntent.getStringExtra("memberId"))
        assertEquals("New interest", interest.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ana (31) is interested in you", interest.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val mail = shadowOf(manager).getNotification(1)
        assertEquals("MAIL.SENT", mail.channelId)
        assertEquals("Bo (40) sent you a message", mail.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("MAIL.SENT", shadowOf(manager).getNotification(7).channelId)
        assertEquals(setOf("id=i1", "id=m1", "id=t1"), tracked.toSet())
    }

    @Test
    fun aFailedTrackingCallStillShowsThePush() {
        receive("devicePushEnabled" to "true", "notificationType" to "INTEREST.SENT", "id" to "fail", "memberId" to "5")
        waitFor { posted().isNotEmpty() }
        assertEquals(listOf("id=fail"), tracked)
        assertEquals("INTEREST.SENT", shadowOf(manager).getNotification(5).channelId)
    }

    @Test
    fun transactionalKeepsThePayloadAndOtherMessagesAreDropped() {
        // A transactional push keeps its own title and text even when a notification type is
        // given.
        receive("devicePushEnabled" to "true", "type" to "transactional", "notificationType" to "MAIL.SENT",
            "title" to "Receipt", "text" to "Paid", "memberId" to "7")
        // Three messages are dropped: one with a PROFILE.VIEWED type, one missing
        // devicePushEnabled, and one whose devicePushEnabled value is "yes".
        receive("devicePushEnabled" to "true", "notificationType" to "PROFILE.VIEWED", "memberId" to "8")
        receive("notificationType" to "MAIL.SENT", "memberId" to "9")
        receive("devicePushEnabled" to "yes", "notificationType" to "MAIL.SENT", "memberId" to "10")
        waitFor { posted().isNotEmpty() }
        // The extra 2 s lets any wrongly accepted message post before single() checks that there
        // is exactly one.
        waitFor(2000) { false }
        val notification = posted().single()
        assertEquals("Receipt", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Paid", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(shadowOf(manager).getNotification(7))
    }

    @Test
    fun channelIsEnabledOnlyWhenTheAppAndTheChannelAllowIt() {
        // A known channel counts as enabled only when its own importance is above NONE and
        // notifications are enabled for the app. An unknown id is not enabled.
        assertTrue(service.isChannelEnabled("MARKETING"))
        assertFalse(service.isChannelEnabled("UNKNOWN"))
        disable("MARKETING")
        assertFalse(service.isChannelEnabled("MARKETING"))
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(service.isChannelEnabled("MAIL.SENT"))
    }
}
