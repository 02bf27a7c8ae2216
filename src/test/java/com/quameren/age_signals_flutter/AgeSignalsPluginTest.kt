/*
 * Exercises the age-signals Flutter plugin through a real FlutterEngine that registers the
 * generated plugins. Each call goes through the dart executor on the plugin's channel name, and
 * the main looper is idled before the answer is read. AgeSignalsManager.setAnswer sets what the
 * age check yields, a result or an exception, and it is cleared after every test. Activity attach
 * and detach go through engine.plugins, and without an attached activity the plugin answers
 * NO_ACTIVITY.
 */
package com.quameren.age_signals_flutter

import android.app.Activity
import android.os.Looper
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsResult
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugins.GeneratedPluginRegistrant
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.RecordedResult

@RunWith(RobolectricTestRunner::class)
class AgeSignalsPluginTest {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * JUnit builds a new instance for each test method, so every test gets its own engine with the
     * plugins already registered.
     */
    init {
        GeneratedPluginRegistrant.registerWith(engine)
    }

    @After
    fun clearAnswer() = AgeSignalsManager.setAnswer(null, null)

    /**
     * Idling the main looper lets answers posted to the main thread arrive before the result is
     * returned.
     */
    private fun call(method: String): RecordedResult {
        val result = RecordedResult()
        engine.dartExecutor.send("com.quameren.age_signals_flutter", MethodCall(method, null), result)
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun getAgeSignalsRepliesTheResultMap() {
        AgeSignalsManager.setAnswer(
            AgeSignalsResult.builder().setUserStatus(1).setAgeLower(13).setAgeUpper(15)
                .setInstallId("install-1").setMostRecentApprovalDate(Date(1_700_000_000_000L)).build(),
            null)
        engine.plugins.attachToActivity(activity)
        val result = call("getAgeSignals")
        assertEquals("success", result.reply)
        // The approval date is answered as the same epoch milliseconds that went into the Date.
        assertEquals(
            mapOf("userStatus" to 1, "ageLower" to 13, "ageUpper" to 15, "installId" to "install-1",
                "mostRecentApprovalDate" to 1_700_000_000_000L),
            result.value)

        AgeSignalsManager.setAnswer(AgeSignalsResult.builder().setUserStatus(0).build(), null)
        val withoutDate = call("getAgeSignals").value as Map<*, *>
        // A result with no date still answers the key, with the value null rather than leaving the
        // key out.
        assertEquals(true, withoutDate.containsKey("mostRecentApprovalDate"))
        assertEquals(null, withoutDate["mostRecentApprovalDate"])
    }

    @Test
    fun failingCheckRepliesAgeSignalsErrorWithItsCode() {
        engine.plugins.attachToActivity(activity)
        // An AgeSignalsException's numeric code comes back as a string in details, with the class
        // name as errorType; any other exception gets a null errorCode.
        AgeSignalsManager.setAnswer(null, AgeSignalsException(-2, "Play Store not found"))
        val coded = call("getAgeSignals")
        assertEquals("AGE_SIGNALS_ERROR", coded.code)
        assertEquals("Play Store not found", coded.message)
        assertEquals(mapOf("errorCode" to "-2", "errorType" to "AgeSignalsException"), coded.details)

        AgeSignalsManager.setAnswer(null, IllegalStateException("broken"))
        val uncoded = call("getAgeSignals")
        assertEquals("AGE_SIGNALS_ERROR", uncoded.code)
        assertEquals(mapOf("errorCode" to null, "errorType" to "IllegalStateException"), uncoded.details)
    }

    @Test
    fun withoutActivityRepliesNoActivity() {
        // attachToActivity is never called in this test, so the plugin has no activity.
        assertEquals("NO_ACTIVITY", call("getAgeSignals").code)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        engine.plugins.attachToActivity(activity)
        assertEquals("notImplemented", call("getAge").reply)
    }

    @Test
    fun keepsWorkingAfterConfigChangeReattach() {
        AgeSignalsManager.setAnswer(AgeSignalsResult.builder().setUserStatus(1).build(), null)
        engine.plugins.attachToActivity(activity)
        engine.plugins.detachFromActivityForConfigChanges()
        // After a detach for config changes there is no activity until the next attach; attaching
        // a new activity brings normal answers back.
        assertEquals("NO_ACTIVITY", call("getAgeSignals").code)
        engine.plugins.attachToActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals(1, (call("getAgeSignals").value as Map<*, *>)["userStatus"])
    }
}
