/*
 * Downloads an image over HTTP and decodes it into a Bitmap for a notification's large icon.
 */
package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ThumbnailLoader(private val url: String) {
    fun load(): Bitmap? {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY")
            connection.doInput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.connect()

            // decodeStream returns null for data it cannot decode, and the stream is closed either
            // way.
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Log.e("NotificationService", "IOException, notification photo thumbnail can't be loaded at all.", e)
            return null
        }
    }
}
