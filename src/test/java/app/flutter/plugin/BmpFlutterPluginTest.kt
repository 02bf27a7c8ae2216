/*
 * Runs under Robolectric. Each test builds MainActivity, sends method calls over the
 * "bmp_flutter_sdk" channel through its engine, and reads what came back from a Reply. Before each
 * test, fields that the tests read back are reset, so that values set by an earlier test cannot
 * leak into the next one.
 */
package app.flutter.plugin

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import com.cyberfend.cyfsecurity.CCADialogActivity
import com.cyberfend.cyfsecurity.e_2
import com.quameren.cm_app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BmpFlutterPluginTest {
    // The app's start registers the plug-in with MainActivity's engine and attaches it to the activity.
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine

    /** What the Dart side got back: the values, the error code, and whether the method was not implemented. */
    private class Reply : MethodChannel.Result {
        /**
         * success may be called more than once and every value is kept, so asserting listOf(x)
         * also proves there was exactly one success.
         */
        val values = mutableListOf<Any?>()
        var error: String? = null
        var notImplemented = false
        override fun success(result: Any?) { values += result }
        /**
         * Only the error code is kept; the message and details are dropped.
         */
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { error = errorCode }
        override fun notImplemented() { notImplemented = true }
    }

    /**
     * Returns the Reply after sending. An answer that comes later, such as one given when a
     * challenge button is pressed, still lands in the same object.
     */
    private fun call(method: String, arguments: Any? = null) =
        Reply().also { engine.dartExecutor.send("bmp_flutter_sdk", MethodCall(method, arguments), it) }

    @Before
    fun attachAndResetSdk() {
        // Without this reset, a configure from an earlier test would remain, and collectTestData
        // would no longer reply null.
        e_2.a_5 = null
        G7.L_2.I.a_5 = null
        G7.v_2.g.c = 0
        G7.J_2.i().apply { f = F1.c_2.a; h.clear(); a = false }
    }

    @Test
    fun configureSdkAndWithPowSetTheSdkUpWithTheKey() {
        assertEquals(listOf(true), call("configureSDK", "key-1").values)
        assertEquals("key-1", e_2.a_5.apiKey)
        assertEquals(false, e_2.a_5.pow)
        assertTrue(e_2.d)

        // A second configure replaces the first: both the key and pow change.
        assertEquals(listOf(true), call("configureWithPOW", "key-2").values)
        assertEquals("key-2", e_2.a_5.apiKey)
        assertEquals(true, e_2.a_5.pow)
    }

    @Test
    fun setLogLevelAcceptsFourToSixAndFifteenOnly() {
        for (level in listOf(4, 6, 15)) {
            assertEquals(listOf(true), call("setLogLevel", level).values)
            assertEquals(level, a.a_2.b.a)
        }
        // Trace: 3 and 7 still reply true, but the stored level stays 15, which is the last value
        // the loop above accepted.
        for (level in listOf(3, 7)) {
            assertEquals(listOf(true), call("setLogLevel", level).values)
            assertEquals(15, a.a_2.b.a)
        }
    }

    @Test
    fun getSensorDataRepliesTheSdksSensorData() {
        call("configureSDK", "key-1")
        assertEquals(listOf(e_2.a_5.m()), call("getSensorData").values)
    }

    @Test
    fun integrationCheckCallsSetTheMode() {
        call("runIntegrationChecks")
        // Each integration-check call switches the mode, and disabling returns it to the value the
        // reset set.
        assertEquals(F1.c_2.b, G7.J_2.i().f)
        call("runIntegrationChecksWithCCAEnabled")
        assertEquals(F1.c_2.c, G7.J_2.i().f)
        assertEquals(listOf(true), call("disableIntegrationChecks").values)
        assertEquals(F1.c_2.a, G7.J_2.i().f)
    }

    @Test
    fun configureChallengeActionStoresANonBlankActionAndRecordsTheCheck() {
        assertEquals(listOf(true), call("configureChallengeAction", "  ").values)
        assertNull(G7.L_2.I.a_5)

        call("configureChallengeAction", "login")
        assertEquals("login", G7.L_2.I.a_5)
        assertEquals(activity.packageName, G7.L_2.I.l)
        assertEquals(emptyList<Any>(), G7.J_2.i().h)

        // Once integration checks run, the same configure call records exactly one entry and sets
        // the flag, where before it recorded nothing.
        call("runIntegrationChecks")
        call("configureChallengeAction", "login")
        assertEquals(listOf(F1.d_2.n), G7.J_2.i().h)
        assertTrue(G7.J_2.i().a)
    }

    @Test
    fun showChallengeActionNeedsAContext() {
        assertEquals(listOf("invalid context"), call("showChallengeAction", mapOf("context" to " ")).values)
    }

    /** Opens the challenge screen that the plug-in started and presses one of its buttons. */
    private fun answerChallenge(button: String): Activity {
        // Robolectric records started activities instead of launching them, so the dialog is built
        // from the recorded intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CCADialogActivity::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(CCADialogActivity::class.java, intent).setup().get()
        // The buttons are the children of the first content view, and single() fails unless
        // exactly one of them carries the label.
        val layout = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until layout.childCount).map { layout.getChildAt(it) as Button }.single { it.text == button }.performClick()
        // Idling runs the work that the click posted; the assertions after it see the waiting
        // call's reply and the count back at 0.
        shadowOf(activity.mainLooper).idle()
        return dialog
    }

    @Test
    fun aChallengeIsAnsweredByVerifyOrCancelAndTheNextOneOpens() {
        call("configureSDK", "key")
        call("configureChallengeAction", "signup")
        val args = mapOf("context" to "signup", "title" to "t", "message" to "m", "cancelButtonTitle" to "c")
        val first = call("showChallengeAction", args)
        assertEquals(1, G7.v_2.g.c)
        assertEquals("signup", G7.v_2.g.e)
        // While the dialog is open, another challenge is answered with status 1.
        assertEquals(listOf(mapOf("status" to "1")), call("showChallengeAction", args).values)
        assertTrue(answerChallenge("Verify").isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The first call is answered only after the press. Verify gives status "0" here, and
        // Cancel gives "1" below.
        assertEquals(listOf(mapOf("status" to "0")), first.values)
        assertEquals(0, G7.v_2.g.c)

        val second = call("showChallengeAction", args)
        answerChallenge("Cancel")
        assertEquals(listOf(mapOf("status" to "1")), second.values)
        assertEquals(0, G7.v_2.g.c)
    }

    @Test
    fun touchesOnTheActivitysWindowRaiseTheTouchCounts() {
        call("configureSDK", "key")
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // One down, two moves and one up give a total of 4, a move count of 2 and an up-down
            // count of 2.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, 10f, 0))
        }
        val data = call("collectTestData").values.single() as Map<*, *>
        assertEquals("4", data["touch_totalCount"])
        assertEquals("2", data["touch_totalMoveCount"])
        assertEquals("2", data["touch_totalUpDownCount"])
    }

    @Test
    fun aThrowingCallRepliesAnError() {
        // No SDK was configured in this test, so the call throws, and Dart receives code "error".
        assertEquals("error", call("getSensorData").error)
    }

    @Test
    fun showChallengeActionWithoutASecretRepliesTheFailureStatus() {
        val reply = call("showChallengeAction", mapOf("context" to "login"))
        shadowOf(activity.mainLooper).idle()
        // Status "1" is the same value that a Cancel answer produces.
        assertEquals("1", (reply.values.single() as Map<*, *>)["status"])
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun collectTestDataRepliesTheCountersUnderTheKeysOrNull() {
        assertEquals(listOf(null), call("collectTestData").values)

        call("configureWithPOW", "key-1")
        val data = call("collectTestData").values.single() as Map<*, *>
        // Configured with pow, the reply holds exactly the first 15 of the plug-in's keys, with
        // string values such as "128" and "true".
        assertEquals(BmpFlutterPlugin.testDataKeys.take(15).toSet(), data.keys)
        assertEquals("0", data["touch_totalCount"])
        assertEquals("128", data["motionLimit"])
        assertEquals("true", data["pow_status"])
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        // An unknown method name reaches notImplemented, not error.
        assertTrue(call("nothing").notImplemented)
    }
}
