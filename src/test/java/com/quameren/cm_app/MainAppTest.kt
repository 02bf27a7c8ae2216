/*
 * Checks the application's helper, which holds a Ktor HttpClient, against the push-tracking URL
 * from the app's string resources, served by a local HttpServer that records each request's query.
 * trackPush sends the message id as the id parameter, and it returns normally even when the server
 * answers 500.
 */
package com.quameren.cm_app

import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import java.net.InetSocketAddress
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainAppTest {
    @Test
    fun helperReportsPushIdsToTheTrackingServer() {
        val app = RuntimeEnvironment.getApplication() as MainApp
        assertTrue(app.helper.target is HttpClient)

        // The endpoint is the app's setting; the test serves it on loopback.
        val url = URI(app.getString(R.string.push_tracking_url))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0)
        val queries = mutableListOf<String?>()
        server.createContext(url.path) { exchange ->
            queries.add(exchange.requestURI.query)
            // The query id=fail gets status 500; a length of -1 sends the headers with no response
            // body.
            val status = if (exchange.requestURI.query == "id=fail") 500 else 200
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
        try {
            runBlocking { app.helper.trackPush("msg-1") }
            assertEquals(listOf("id=msg-1"), queries)
            // A failed report is logged, not thrown.
            runBlocking { app.helper.trackPush("fail") }
            assertEquals(listOf("id=msg-1", "id=fail"), queries)
        } finally {
            server.stop(0)
        }
    }
}
