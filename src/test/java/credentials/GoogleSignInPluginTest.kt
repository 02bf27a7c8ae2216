/*
 * Drives GoogleSignInPlugin through a real FlutterEngine under Robolectric.
 * GeneratedPluginRegistrant registers the plugin, and each method is sent on its pigeon channel
 * name with its arguments as a list. The main looper is then idled so that the reply is recorded
 * in a RecordedResult. The tests cover engine detach removing the handler, activity attach and
 * detach giving the handler its activity and listener registration, and how getCredential,
 * clearAuthorizationToken and revokeAccess answer when signed in and when signed out.
 * IdentityClient.signIn is called statically, so @After resets it to null to keep one test's
 * sign-in from carrying into the next.
 */
package credentials

import android.app.Activity
import android.os.Looper
import com.google.android.gms.auth.api.identity.IdentityClient
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import registry.ActivityRegistry
import testing.RecordedResult

@RunWith(RobolectricTestRunner::class)
class GoogleSignInPluginTest {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val plugin: GoogleSignInPlugin

    init {
        GeneratedPluginRegistrant.registerWith(engine)
        // Takes the instance the registrant added, so the tests act on the same plugin the engine
        // routes channel calls to.
        plugin = engine.plugins.get(GoogleSignInPlugin::class.java) as GoogleSignInPlugin
    }

    @After
    fun signOut() = IdentityClient.signIn(null)

    private fun call(method: String, vararg args: Any?): RecordedResult {
        val result = RecordedResult()
        engine.dartExecutor.send(
            "dev.flutter.pigeon.google_sign_in_android.GoogleSignInApi.$method",
            MethodCall(method, args.toList()), result)
        // Any reply queued for the main thread runs here, so the RecordedResult is filled by the
        // time the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun engineAttachRegistersTheHandlerAndDetachTakesItDown() {
        // With nobody signed in, revokeAccess answers error rather than notImplemented, which
        // shows that a handler is registered while the plugin is attached.
        assertEquals("error", call("revokeAccess").reply)
        val binding = FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine.dartExecutor)
        // The second detach checks that detaching again does not throw. Afterwards all three
        // methods answer notImplemented, so no handler is left on any of their channels.
        plugin.onDetachedFromEngine(binding)
        plugin.onDetachedFromEngine(binding)
        assertEquals("notImplemented", call("revokeAccess").reply)
        assertEquals("notImplemented", call("clearAuthorizationToken", "t").reply)
        assertEquals("notImplemented", call("getCredential", GoogleIdOptionParams(false, true)).reply)
    }

    @Test
    fun activityAttachGivesTheHandlerItsActivityAndListener() {
        // The handler is taken before any attach, so the assertSame checks show the same handler
        // object receiving each new activity.
        val handler = plugin.handler
        engine.plugins.attachToActivity(activity)
        val first = plugin.activityBinding as ActivityRegistry
        assertSame(activity, handler.activity)
        assertTrue(first.listeners.contains(handler))

        // A config-change detach clears the activity and removes the listener from the old
        // binding. The test checks that activityBinding is null only after the full detach.
        engine.plugins.detachFromActivityForConfigChanges()
        assertNull(handler.activity)
        assertFalse(first.listeners.contains(handler))
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        engine.plugins.attachToActivity(next)
        val second = plugin.activityBinding as ActivityRegistry
        assertSame(next, handler.activity)
        assertTrue(second.listeners.contains(handler))

        engine.plugins.detachFromActivity()
        assertNull(handler.activity)
        assertNull(plugin.activityBinding)
        assertFalse(second.listeners.contains(handler))
    }

    @Test
    fun getCredentialFailsWithNobodySignedIn() {
        engine.plugins.attachToActivity(activity)
        val failed = call("getCredential", GoogleIdOptionParams(false, true))
        assertEquals("getCredential failed", failed.code)
        assertEquals("No credentials available", failed.message)

        // Once an id token is signed in, the same call succeeds and its value is that token.
        IdentityClient.signIn("id-token")
        assertEquals("id-token", call("getCredential", GoogleIdOptionParams(false, true)).value)
    }

    @Test
    fun clearTokenAndRevokeAccessAnswerThroughTheirCallbacks() {
        // The second argument makes "t1" a known authorization token. The first clear succeeds and
        // a second clear of "t1" fails with "Unknown token", so clearing removes it.
        IdentityClient.signIn("id-token", "t1")
        assertEquals("success", call("clearAuthorizationToken", "t1").reply)
        val unknown = call("clearAuthorizationToken", "t1")
        assertEquals(listOf("clearAuthorizationToken failed", "Unknown token", null),
            listOf(unknown.code, unknown.message, unknown.details))

        assertEquals("success", call("revokeAccess").reply)
        // revokeAccess succeeded while signed in. After signing out, it fails with null details.
        IdentityClient.signIn(null)
        val revoke = call("revokeAccess")
        assertEquals(listOf("revokeAccess failed", "No account signed in", null),
            listOf(revoke.code, revoke.message, revoke.details))
    }
}
