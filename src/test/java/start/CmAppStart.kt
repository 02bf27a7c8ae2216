/*
 * Launches cm_app's MainActivity under Robolectric, which creates its Application first. It then
 * prints the Application class, each notification channel the start created with its description,
 * sound and vibration pattern, and the channel names of the activity's FlutterEngine. It asserts
 * nothing: the output is for reading.
 */
package start

import android.app.NotificationManager
import android.content.Context
import com.quameren.cm_app.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts cm_app (README): its Application, then MainActivity; prints what the start set up. */
@RunWith(RobolectricTestRunner::class)
class CmAppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = RuntimeEnvironment.getApplication()
        println("Application: " + app.javaClass.name)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (channel in manager.notificationChannels) {
            // A channel without a vibration pattern prints null, because of the safe call.
            println("Channel ${channel.id}: ${channel.description}, sound ${channel.sound}, vibration ${channel.vibrationPattern?.toList()}")
        }
        println("Plug-in channels: " + activity.flutterEngine.channelNames)
    }
}
