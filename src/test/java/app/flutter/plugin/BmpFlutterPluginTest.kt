package app.flutter.plugin

import android.app.Activity
import com.cyberfend.cyfsecurity.CCADialogActivity
import com.cyberfend.cyfsecurity.e_2
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BmpFlutterPluginTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())

    /** What the Dart side got back: the values, and whether the method was not implemented. */
    private class Reply : MethodChannel.Result {
        val values = mutableListOf<Any?>()
        var notImplemented = false
        override fun success(result: Any?) { values += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
        override fun notImplemented() { notImplemented = true }
    }

    private fun call(method: String, arguments: Any? = null) =
        Reply().also { engine.dartExecutor.send("bmp_flutter_sdk", MethodCall(method, arguments), it) }

    @Before
    fun attachAndResetSdk() {
        e_2.a_5 = null
        G7.L_2.I.a_5 = null
        G7.v_2.g.c = 0
        G7.J_2.i().apply { f = F1.c_2.a; h.clear(); a = false }
        GeneratedPluginRegistrant.registerWith(engine)
        engine.plugins.attachToActivity(activity)
    }

    @Test
    fun configureSdkAndWithPowSetTheSdkUpWithTheKey() {
        assertEquals(listOf(true), call("configureSDK", "key-1").values)
        assertEquals("key-1", e_2.a_5.apiKey)
        assertEquals(false, e_2.a_5.pow)
        assertTrue(e_2.d)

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

        call("runIntegrationChecks")
        call("configureChallengeAction", "login")
        assertEquals(listOf(F1.d_2.n), G7.J_2.i().h)
        assertTrue(G7.J_2.i().a)
    }

    @Test
    fun showChallengeActionNeedsAContext() {
        assertEquals(listOf("invalid context"), call("showChallengeAction", mapOf("context" to " ")).values)
    }

    @Test
    fun showChallengeActionStartsTheDialogOnceWhenASecretIsConfigured() {
        G7.L_2.I.a_5 = "secret"
        val args = mapOf("context" to "login", "title" to "t", "message" to "m", "cancelButtonTitle" to "c")
        assertEquals(emptyList<Any>(), call("showChallengeAction", args).values)
        assertEquals(CCADialogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(1, G7.v_2.g.c)
        assertEquals("login", G7.v_2.g.e)

        assertEquals(emptyList<Any>(), call("showChallengeAction", args).values)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun showChallengeActionWithoutASecretRepliesTheFailureStatus() {
        val reply = call("showChallengeAction", mapOf("context" to "login"))
        shadowOf(activity.mainLooper).idle()
        assertEquals("1", (reply.values.single() as Map<*, *>)["status"])
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun collectTestDataRepliesTheCountersUnderTheKeysOrNull() {
        assertEquals(listOf(null), call("collectTestData").values)

        call("configureWithPOW", "key-1")
        val data = call("collectTestData").values.single() as Map<*, *>
        assertEquals(BmpFlutterPlugin.testDataKeys.take(15).toSet(), data.keys)
        assertEquals("0", data["touch_totalCount"])
        assertEquals("128", data["motionLimit"])
        assertEquals("true", data["pow_status"])
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertTrue(call("nothing").notImplemented)
    }
}
