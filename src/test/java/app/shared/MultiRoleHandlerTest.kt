/*
 * Drives MultiRoleHandler through each of its roles, and the constructor argument decides which
 * role a test gets: a lone integer, an object paired with an integer, or a single context,
 * messenger or analytics service. Method-channel roles are run through the call extension, which
 * passes one MethodCall into onMethodCall and returns whatever the Answers recorder received, so
 * those assertions compare lists of answers. The other roles are checked by what they leave on the
 * objects handed in. These include an EnumMap or Buffer exposed as target, a receiver's result
 * code, a resumed continuation, a completed Task, a cleared flag, and a transaction seen by a
 * local Binder. Robolectric supplies the application context, the main looper and a package
 * manager whose meta-data the test can edit.
 */
package app.shared

import android.content.BroadcastReceiver
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.ParcelFileDescriptor
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.s_2
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import connection.ConnectionState
import contentsensitivity.ContentSensitivityHandler
import descriptor.Descriptor
import eventstore.EventStoreHelper
import factory.InstanceHolder
import forwarding.ErrorForwarder
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.ktor.http.HttpMethod
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.EnumMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.io.Buffer
import kotlinx.io.readString
import module.ValueModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformview.PlatformViewsHandler
import platformview.ResizeRequest
import provided.ProvidedValue
import relay.ResultRelay
import remote.RemoteCallback
import remote.RemoteClient
import remote.RemoteRequest
import remote.RemoteService
import rewards.RewardedAdHolder
import schema.CacheKey
import sensitivity.ContentSensitivityChannel
import status.ErrorInfo

@RunWith(RobolectricTestRunner::class)
class MultiRoleHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Writes each answer as a line. */
    private class Answers : MethodChannel.Result {
        val got = mutableListOf<Any?>()
        override fun success(result: Any?) { got.add(result) }
        // An error is recorded as its code, a colon, and only the first line of its message, so a
        // message that carries extra lines still compares by that first line; a null message is
        // written as "null".
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { got.add("$errorCode: ${errorMessage?.lineSequence()?.first()}") }
        override fun notImplemented() { got.add("not implemented") }
    }

    /**
     * Runs one call synchronously and returns everything the result received by the time
     * onMethodCall returned: an empty list means no answer came in that time, and two entries mean
     * the call was answered twice.
     */
    private fun MultiRoleHandler.call(method: String, arguments: Any?): List<Any?> =
        Answers().also { onMethodCall(MethodCall(method, arguments), it) }.got

    @Test
    fun consentSourcesAreKeptAndWritten() {
        val sources = MultiRoleHandler(0)
        // Each code maps to the source paired with it here; both 0 and -20 give API, and 5 gives
        // UNSET.
        val codes = mapOf(0 to ConsentSource.API, -10 to ConsentSource.MANIFEST, -20 to ConsentSource.API,
            -30 to ConsentSource.TCF, 30 to ConsentSource.INITIALIZATION, 5 to ConsentSource.UNSET)
        for ((code, source) in codes) {
            sources.putStateFromCode(ConsentType.AD_STORAGE, code)
            // target exposes the EnumMap keyed by ConsentType, so each pass overwrites the
            // AD_STORAGE entry left by the one before.
            assertEquals(source, (sources.target as EnumMap<*, *>)[ConsentType.AD_STORAGE])
        }
        sources.putState(ConsentType.AD_STORAGE, ConsentSource.TCF)
        sources.putStateFromCode(ConsentType.AD_USER_DATA, -10)
        // The copy starts from the same EnumMap, yet the asserts below expect its later write not
        // to show up in sources.
        val copy = MultiRoleHandler(sources.target as EnumMap<ConsentType, ConsentSource>)
        copy.putState(ConsentType.AD_STORAGE, ConsentSource.API)
        // toString writes one character per consent type. The two strings differ only in the
        // second character, where sources holds TCF for AD_STORAGE and the copy holds API, so TCF
        // is written as 3 and API as 1.
        assertEquals("13020", sources.toString())
        assertEquals("11020", copy.toString())
    }

    @Test
    fun writesRequestLineAndHeaders() {
        // Role 8 writes HTTP text into a kotlinx-io Buffer: the request line joins method, path
        // and version with single spaces, every line ends in CRLF, and readString drains what was
        // written.
        val writer = MultiRoleHandler(8)
        writer.writeRequestLine(HttpMethod.Get, "/index", "HTTP/1.1")
        writer.writeHeader("Host", "example.org")
        assertEquals("GET /index HTTP/1.1\r\nHost: example.org\r\n", (writer.target as Buffer).readString())
    }

    @Test
    fun platformViewsChannelHandsCallsToTheHandler() {
        val calls = mutableListOf<String>()
        var textureId = 7L
        var failure: IllegalStateException? = null
        // The proxy implements PlatformViewsHandler. It throws failure first when one is set, then
        // logs the method name and arguments with any ResultRelay shown as "relay". It reports 30
        // by 40 through the relay on resize and returns textureId from createView, or null from
        // every other method.
        val views = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlatformViewsHandler::class.java)) { _, method, args ->
            failure?.let { throw it }
            calls.add("${method.name} ${args.map { if (it is ResultRelay) "relay" else it }}")
            if (method.name == "resize") (args[1] as ResultRelay).onResized(30, 40)
            if (method.name == "createView") textureId else null
        } as PlatformViewsHandler
        // Role 16 takes the proxy through s_2 and answers the platform-view channel's calls.
        val channel = MultiRoleHandler(s_2(views), 16)

        // With hybrid true the call goes to createHybridView and answers null; the logged request
        // has all-zero geometry and displayMode 3 even though top 5.0 was sent.
        assertEquals(listOf(null), channel.call("create", mapOf("id" to 1, "viewType" to "web", "direction" to 0, "hybrid" to true, "top" to 5.0)))
        // A plain create goes to createView and answers the texture id the proxy returned. The
        // params bytes arrive wrapped in a ByteBuffer, and displayMode is 1.
        assertEquals(listOf(7L), channel.call("create", mapOf("id" to 2, "viewType" to "web", "width" to 10.0, "height" to 20.0, "direction" to 1, "params" to byteArrayOf(1))))
        textureId = -2L
        // With hybridFallback true and the proxy returning -2, the answer is null instead of the
        // id. The logged request keeps top and left and has displayMode 2.
        assertEquals(listOf(null), channel.call("create", mapOf("id" to 3, "viewType" to "web", "top" to 1.0, "left" to 2.0, "width" to 10.0, "height" to 20.0, "direction" to 1, "hybridFallback" to true)))
        // With viewType left out, the proxy is still called, as the log shows, and then an
        // AssertionError escapes onMethodCall instead of becoming an error answer.
        assertTrue(runCatching { channel.call("create", mapOf("id" to 4, "width" to 1.0, "height" to 1.0, "direction" to 0)) }.exceptionOrNull() is AssertionError)
        assertEquals(listOf(null), channel.call("dispose", mapOf("id" to 2)))
        // resize passes a ResizeRequest that keeps the null height, plus a relay; the 30 by 40
        // reported through the relay comes back as a map of doubles.
        assertEquals(listOf(mapOf("width" to 30.0, "height" to 40.0)), channel.call("resize", mapOf("id" to 2, "width" to 30.0, "height" to null)))
        assertEquals(listOf(null), channel.call("offset", mapOf("id" to 2, "top" to 1.0, "left" to 2.0)))
        // touch takes a positional list of sixteen values, which fill the TouchPacket fields in
        // the order logged below.
        assertEquals(listOf(null), channel.call("touch", listOf(2, 100, 101L, 0, 1, "props", "coords", 0, 0, 1.0, 1.0, 3, 0, 4098, 0, 9)))
        assertEquals(listOf(null), channel.call("setDirection", mapOf("id" to 2, "direction" to 1)))
        // clearFocus takes the bare view id as its argument, and synchronizeToNativeViewHierarchy
        // takes a bare boolean, not a map.
        assertEquals(listOf(null), channel.call("clearFocus", 2))
        assertEquals(listOf(null), channel.call("synchronizeToNativeViewHierarchy", true))
        // An unknown method answers notImplemented without reaching the proxy, which is why the
        // log has no entry for it.
        assertEquals(listOf("not implemented"), channel.call("unknown", null))
        failure = IllegalStateException("no view 9")
        // A handler exception becomes an error answer with code "error" and the exception's string
        // as its message. The failing dispose is absent from the log because the proxy throws
        // before logging.
        assertEquals(listOf("error: java.lang.IllegalStateException: no view 9"), channel.call("dispose", mapOf("id" to 9)))

        // This buffer only renders the expected params text: ByteBuffer's toString shows position,
        // limit and capacity, not the bytes, so any freshly wrapped one-byte buffer prints the
        // same.
        val buffer = ByteBuffer.wrap(byteArrayOf(1))
        assertEquals(listOf(
            "createHybridView [ViewCreationRequest(id=1, viewType=web, top=0.0, left=0.0, width=0.0, height=0.0, direction=0, displayMode=3, params=null)]",
            "createView [ViewCreationRequest(id=2, viewType=web, top=0.0, left=0.0, width=10.0, height=20.0, direction=1, displayMode=1, params=$buffer)]",
            "createView [ViewCreationRequest(id=3, viewType=web, top=1.0, left=2.0, width=10.0, height=20.0, direction=1, displayMode=2, params=null)]",
            "createView [ViewCreationRequest(id=4, viewType=null, top=0.0, left=0.0, width=1.0, height=1.0, direction=0, displayMode=1, params=null)]",
            "dispose [2]",
            "resize [${ResizeRequest(2, 30.0, null)}, relay]",
            "offset [2, 1.0, 2.0]",
            "onTouch [TouchPacket(viewId=2, downTime=100, eventTime=101, action=0, pointerCount=1, pointerProperties=props, pointerCoords=coords, metaState=0, buttonState=0, xPrecision=1.0, yPrecision=1.0, deviceId=3, edgeFlags=0, source=4098, flags=0, motionEventId=9)]",
            "setDirection [2, 1]",
            "clearFocus [2]",
            "synchronizeToNativeViewHierarchy [true]"
        ), calls)
    }

    @Test
    fun sensitiveContentChannelMapsLevels() {
        var level = 2
        val modes = mutableListOf<Int>()
        // The handler object reads level and logs every mode it is given in modes; role 17 routes
        // the SensitiveContent calls to it.
        val channel = MultiRoleHandler(ContentSensitivityChannel(object : ContentSensitivityHandler {
            override fun getContentSensitivity() = level
            override fun setContentSensitivity(mode: Int) { modes.add(mode) }
        }), 17)
        assertEquals(listOf(true), channel.call("SensitiveContent.isSupported", null))
        assertEquals(listOf(2), channel.call("SensitiveContent.getContentSensitivity", null))
        level = -1
        // 2 is answered as 2 but -1 as 3, so the channel maps the handler's value before
        // answering.
        assertEquals(listOf(3), channel.call("SensitiveContent.getContentSensitivity", null))
        assertEquals(listOf(null), channel.call("SensitiveContent.setContentSensitivity", 1))
        // Index 4 is rejected with an error answer and never reaches the handler, so modes holds
        // only the 1 passed through by the call before.
        assertEquals(listOf("error: contentSensitivityIndex 4 not known to the SensitiveContentChannel."),
            channel.call("SensitiveContent.setContentSensitivity", 4))
        assertEquals(listOf(1), modes)
        assertEquals(listOf("not implemented"), channel.call("SensitiveContent.other", null))
    }

    @Test
    fun installResultSetsTheReceiversResultCode() {
        val receiver = ProfileInstallReceiver()
        // setResultCode acts on the receiver's pending result, so one is attached first, built as
        // an ordered broadcast.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        MultiRoleHandler(receiver, 4).onInstallResult(2, null)
        assertEquals(2, receiver.resultCode)
        // An exception passed along with the code does not stop the code from being set.
        MultiRoleHandler(receiver, 4).onInstallResult(7, IOException("disk"))
        assertEquals(7, receiver.resultCode)
    }

    @Test
    fun sessionsEnabledComesFromManifestMetaData() {
        // With no meta-data entry the value is null rather than false, so an absent setting stays
        // apart from an explicit one.
        assertNull(MultiRoleHandler(context).sessionsEnabled)
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean("firebase_sessions_enabled", false) }
        // The key set to false in the application's meta-data surfaces as false on a newly built
        // handler.
        assertEquals(false, MultiRoleHandler(context).sessionsEnabled)
    }

    @Test
    fun opensChannelsOnlyOnFiles() {
        val file = File.createTempFile("upload", ".txt").apply { writeText("abc") }
        // Role 2 opens a channel on the descriptor; for the three-byte file it reports size 3, and
        // use closes the channel.
        val channel = MultiRoleHandler(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 2).openChannel()
        assertEquals(3L, channel.use { it.size() })
        // A device reports a pipe's size as -1; Robolectric's descriptors are all files, so the pipe says so itself.
        val pipe = object : ParcelFileDescriptor(ParcelFileDescriptor.createPipe()[0]) {
            override fun getStatSize() = -1L
        }
        // A descriptor reporting a stat size of -1 is refused with IllegalArgumentException
        // instead of being opened.
        assertTrue(runCatching { MultiRoleHandler(pipe, 2).openChannel() }.exceptionOrNull() is IllegalArgumentException)
    }

    /**
     * The lambda is the Executor and runs each callback on the calling thread. Role 5 wraps the
     * continuation as the completion listener, so runBlocking returns once the listener resumes
     * it.
     */
    private fun await(task: Task<Any?>) = runBlocking {
        suspendCancellableCoroutine<Any?> { task.addOnCompleteListener({ it.run() }, MultiRoleHandler(it, 5)) }
    }

    @Test
    fun completedTasksResumeTheContinuation() {
        assertEquals("done", await(Tasks.forResult("done")))
        assertTrue(runCatching { await(Tasks.forException(IOException("x"))) }.exceptionOrNull() is IOException)
        // A failed task resumes with its own exception and a cancelled one with
        // CancellationException, and both are thrown out of await.
        assertTrue(runCatching { await(Tasks.forCanceled()) }.exceptionOrNull() is CancellationException)
    }

    @Test
    fun errorsAreForwardedOrAnsweredAndDisconnectsClearTheFlag() {
        val error = ErrorInfo(404, "missing")
        val forwarded = mutableListOf<ErrorInfo>()
        // Role 25 passes the same ErrorInfo on to the forwarder.
        MultiRoleHandler(ErrorForwarder { forwarded.add(it) }, 25).onMessage(error)
        assertEquals(listOf(error), forwarded)
        val answers = Answers()
        // Role 13 answers a MethodChannel.Result with an error whose code is the numeric code as
        // text and whose message is the ErrorInfo's text.
        MultiRoleHandler(answers, 13).onMessage(error)
        assertEquals(listOf("404: missing"), answers.got)
        val state = ConnectionState().apply { inProgress = true }
        // On a disconnect, role 14 sets inProgress back to false.
        MultiRoleHandler(state, 14).onDisconnect(error)
        assertFalse(state.inProgress)
    }

    @Test
    fun getProvidesTheValueOrAnEventStore() {
        val value = ProvidedValue()
        // Role 6 returns the very instance held by the ValueModule.
        assertSame(value, MultiRoleHandler(ValueModule(value), 6).get())
        // Role 7 builds an EventStoreHelper from the holder's context, and its database name is
        // asserted next.
        val store = MultiRoleHandler(InstanceHolder(context), 7).get() as EventStoreHelper
        assertEquals("com.google.android.datatransport.events", store.databaseName)
    }

    @Test
    fun acceptSendsTheRequestToTheConnectedService() {
        val received = mutableListOf<Any?>()
        // The binder checks the interface token, then records the transaction code and the parcel
        // contents in the order the request writes them: a callback binder, a string, an int and
        // an ApiMetadata.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(RemoteService.DESCRIPTOR)
                received.addAll(listOf(code, data.readStrongBinder(), data.readString(), data.readInt(), ApiMetadata.CREATOR.createFromParcel(data)))
                return true
            }
        }.apply { attachInterface(null, RemoteService.DESCRIPTOR) }
        val connected = mutableListOf<Bundle?>()
        val client = RemoteClient(context, Looper.getMainLooper(), object : BaseGmsClient.BaseConnectionCallbacks {
            override fun onConnected(hint: Bundle?) { connected.add(hint) }
            override fun onConnectionSuspended(cause: Int) {}
        }, {})
        client.connect { }
        // The binding posts its answer; then the service arrives as Play services would hand it on.
        shadowOf(Looper.getMainLooper()).idle()
        // onPostInitHandler is private, so reflection gives it status 0 and the service binder;
        // the second idle then delivers the connection to onConnected.
        BaseGmsClient::class.java.getDeclaredMethod("onPostInitHandler", Int::class.java, IBinder::class.java, Bundle::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(client, 0, service, null, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, connected.size)
        val tasks = TaskCompletionSource<Any?>()
        MultiRoleHandler(RemoteRequest("request-1"), 23).accept(client, tasks)
        // accept sends transaction code 2 carrying a RemoteCallback, the request's string, the
        // value 1 and the empty ApiMetadata.
        assertEquals(2, received[0])
        assertTrue(received[1] is RemoteCallback)
        assertEquals(listOf("request-1", 1, ApiMetadata.getEmptyInstance()), received.drop(2))
        // The service answers through the callback binder, which completes the task.
        val answer = Parcel.obtain().apply { writeValue("value-1") }
        (received[1] as IBinder).transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, 0)
        assertEquals("value-1", tasks.task.result)
    }

    @Test
    fun smallRoles() {
        val analytics = AnalyticsService(AnalyticsHost())
        // With no id and a Bundle, one event named _err is logged with origin auto; passing an id
        // with a null Bundle throws IllegalStateException instead.
        MultiRoleHandler(analytics).logClientError(null, Bundle(), null)
        assertEquals(listOf("auto _err"), analytics.events.map { "${it.origin} ${it.name}" })
        assertTrue(runCatching { MultiRoleHandler(analytics).logClientError("id", null, null) }.exceptionOrNull() is IllegalStateException)

        val cache = MultiRoleHandler(18)
        val descriptor = Descriptor()
        val key = CacheKey()
        (cache.target as ConcurrentHashMap<Any, Any>)[descriptor] = mapOf(key to "cached")
        // Role 18 looks values up in two levels, descriptor first and then key. If either level is
        // missing, such as a new CacheKey or a new Descriptor, the answer is null.
        assertEquals("cached", cache.getCachedValue(descriptor, key))
        assertNull(cache.getCachedValue(descriptor, CacheKey()))
        assertNull(cache.getCachedValue(Descriptor(), key))

        var rewards = 0
        // Each earned reward runs the holder's lambda once.
        MultiRoleHandler(RewardedAdHolder { rewards++ }, 22).onUserEarnedReward(object : RewardItem {})
        assertEquals(1, rewards)
    }

    @Test
    fun messengerConstructorRegistersTheKeyboardChannel() {
        val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()
        // The messenger records the handler set for each channel name, so the test can see what
        // the constructor registered.
        val messenger = object : BinaryMessenger {
            override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) { handlers[channel] = handler }
            override fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {}
        }
        val keyboard = MultiRoleHandler(messenger)
        // The test expects the flutter/keyboard entry to be an s_2 whose c is the very handler
        // just built.
        assertSame(keyboard, (handlers["flutter/keyboard"] as s_2).c)
    }
}
