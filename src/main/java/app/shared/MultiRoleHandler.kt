/*
 * One class implements many callback, provider and handler interfaces, and each instance serves a
 * single role picked by kind, with target holding that role's state. Every role method casts
 * target to the type it expects, so calling a method meant for another role throws
 * ClassCastException. The kind-only constructor builds target for kinds 3, 8, 11, 18, 19 and 21
 * and gives every other kind a consent EnumMap. The other secondary constructors pick a fixed kind
 * and set target, except the messenger one, which leaves target null and wires a keyboard channel.
 * onMethodCall routes Flutter calls to platform views for kind 16 and to content sensitivity for
 * other kinds.
 */
package app.shared

import android.content.Context
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.IInterface
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import com.quameren.cm_app.R

import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.HttpMethod
import io.ktor.utils.io.core.writeText

import kotlin.text.Regex

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

import kotlinx.io.Buffer
import kotlinx.io.writeString

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

import connection.ConnectionState
import contentsensitivity.ContentSensitivityHandler
import descriptor.Descriptor
import eventstore.EventStoreHelper
import factory.InstanceHolder
import forwarding.ErrorForwarder
import installer.InstallResultListener
import module.ValueModule
import paging.PageListener
import platformview.PlatformViewsHandler
import platformview.ResizeRequest
import platformview.TouchPacket
import platformview.ViewCreationRequest
import provided.ProvidedValue
import relay.ResultRelay
import remote.ParcelHelper
import remote.RemoteCallback
import remote.RemoteClient
import remote.RemoteRequest
import remote.RemoteService
import rewards.RewardedAdHolder
import scheduling.TaskScheduler
import schema.CacheKey
import selection.Selector
import selectoptions.SelectorOptions
import sensitivity.ContentSensitivityChannel
import status.ErrorInfo
import status.ErrorListener
import status.FailureListener

// Each instance plays one role chosen by `kind`; `target` holds the state used by that role.
open class MultiRoleHandler(initialTarget: Any?, val kind: Int) : ErrorEventSink, InstallResultListener,
    OnUserEarnedRewardListener, Provider<Any>, Factory<Any>, OnCompleteListener<Any?>, MethodChannel.MethodCallHandler, PageListener,
    org.chromium.net.c_2, RemoteCall<Any?, Any?>, ErrorListener, FailureListener {
    /**
     * Mutable so the secondary constructors can delegate with null and then assign the real state.
     */
    var target: Any? = initialTarget

    /**
     * Intentionally does nothing for this listener callback.
     */
    override fun onStateChanged(state: Int) {}

    /**
     * Wraps the task source in a RemoteCallback that receives the reply, then fills the parcel
     * from service.C() in a fixed order: callback binder, request id, API metadata. Parcels are
     * read positionally, so this write order must stay as it is. The parcel is then passed to
     * service.W together with 2.
     */
    override fun accept(holder: Any, taskSource: Any) {
        val taskCompletionSource = taskSource as TaskCompletionSource<Any?>
        val client: BaseGmsClient<*> = holder as RemoteClient
        val data = target as RemoteRequest
        val callback: IInterface = RemoteCallback(data, taskCompletionSource)
        val service: com.google.android.gms.internal.measurement.x_2 = client.service as RemoteService
        val apiMetadata: ApiMetadata = com.google.android.gms.internal.measurement.H1_2.L(client.context)
        val parcel: Parcel = service.C()
        parcel.writeStrongBinder(callback.asBinder())
        parcel.writeString(data.id)
        ParcelHelper.writeParcelable(parcel, apiMetadata)
        service.W(2, parcel)
    }

    /**
     * Turns the profile installer's result code into its constant name, and any unknown code into
     * an empty string. Only BASELINE_PROFILE_NOT_FOUND, IO_EXCEPTION and PARSE_EXCEPTION are
     * logged as errors, with serializable cast to Throwable. Every code, logged as an error or
     * not, is stored on the receiver.
     */
    override fun onInstallResult(code: Int, serializable: Serializable?) {
        val resultName: String = when (code) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || code == ProfileInstaller.RESULT_IO_EXCEPTION ||
            code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", resultName, serializable as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultName)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Kind 25 forwards the error unchanged. Every other kind answers a pending Flutter call with
     * an error, using the numeric code as a string (for example 7 becomes "7") and the description
     * as the message.
     */
    override fun onMessage(message: ErrorInfo) {
        when (kind) {
            25 -> (target as ErrorForwarder).forward(message)
            else -> {
                val value = message.code.toString()
                (target as MethodChannel.Result).error(value, message.description, null)
            }
        }
    }

    override fun logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * inProgress is cleared inside the connection's own lock, so code that synchronizes on the
     * same lock sees the change.
     */
    override fun onDisconnect(message: ErrorInfo) {
        val connection = target as ConnectionState
        synchronized(connection.lock) {
            connection.inProgress = false
        }
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel {
        val pfd = target as ParcelFileDescriptor
        // A statSize of -1 means the descriptor is not a regular file, for example a pipe or
        // socket. It is closed before throwing so it does not leak.
        if (pfd.statSize == -1L) {
            pfd.close()
            throw IllegalArgumentException("Not a file: $pfd")
        }
        // The channel comes from an AutoCloseInputStream, which closes the descriptor when the
        // stream is closed.
        return ParcelFileDescriptor.AutoCloseInputStream(pfd).channel
    }

    /**
     * No-op index callback.
     */
    override fun onIndex(index: Int) {}

    /**
     * Kind 6 returns the module's provided value, and checkNotNullFromProvides throws if that
     * value is null. Every other kind builds a new EventStoreHelper from the holder's Context on
     * each call.
     */
    override fun get(): Any = when (kind) {
        6 -> {
            val provided = (target as ValueModule).value as ProvidedValue
            Preconditions.checkNotNullFromProvides(provided)
            provided
        }
        else -> {
            val context = (target as InstanceHolder).instance as Context
            EventStoreHelper(context, "com.google.android.datatransport.events", EventStoreHelper.schemaVersion)
        }
    }

    /**
     * No-op scale callback.
     */
    override fun onScale(index: Int, scale: Float) {}

    fun getCachedValue(descriptor: Descriptor, key: CacheKey): Any? {
        val descriptorCache = target as ConcurrentHashMap<Any, Map<Any, Any?>>
        // Returns null when either the descriptor has no map or that map has no entry for key.
        return descriptorCache[descriptor]?.get(key)
    }

    val sessionsEnabled: Boolean?
        get() {
            val metadata: BaseBundle = target as Bundle
            // Returns null, not false, when the manifest has no entry, so callers can tell an
            // unset flag from a disabled one.
            return if (metadata.containsKey("firebase_sessions_enabled")) {
                metadata.getBoolean("firebase_sessions_enabled")
            } else null
        }

    /**
     * Writes one HTTP header line terminated by CR LF; writeHeader("Host", "a.b") appends "Host:
     * a.b\r\n".
     */
    fun writeHeader(name: String, value: String) {
        val buffer = target as Buffer
        buffer.writeText(name)
        buffer.writeText(": ")
        buffer.writeText(value)
        buffer.writeByte(13.toByte())
        buffer.writeByte(10.toByte())
    }

    /**
     * Writes an HTTP request line with single spaces and a CR LF ending; GET, "/x", "HTTP/1.1"
     * gives "GET /x HTTP/1.1\r\n".
     */
    fun writeRequestLine(method: HttpMethod, uri: String, version: String) {
        val value = method.value
        val sink = target as Buffer
        sink.writeString(value)
        sink.writeByte(32.toByte())
        sink.writeString(uri)
        sink.writeByte(32.toByte())
        sink.writeString(version)
        sink.writeByte(13.toByte())
        sink.writeByte(10.toByte())
    }

    // Maps a numeric source code to its consent source; unknown codes stay UNSET.
    fun putStateFromCode(key: ConsentType, code: Int) {
        // For example code 30 stores INITIALIZATION and code 5 stores UNSET; any earlier source
        // for the same key is replaced.
        val state = when (code) {
            0 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            -20 -> ConsentSource.API
            -30 -> ConsentSource.TCF
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (target as EnumMap<ConsentType, ConsentSource>)[key] = state
    }

    override fun logClientError(appInstanceId: String?, bundle: Bundle?, extra: String?) {
        // TextUtils.isEmpty is true for null as well as "", so only a missing app instance id logs
        // an "_err" event with origin "auto", stamped with the host clock's time. Any non-empty id
        // throws IllegalStateException.
        if (TextUtils.isEmpty(appInstanceId)) {
            val service = target as AnalyticsService
            service.logEvent("auto", "_err", bundle, true, true, (service.host as AnalyticsHost).clock.currentTimeMillis())
            return
        }
        throw IllegalStateException("Unexpected call on client side")
    }

    /**
     * Overwrites any source already stored for key.
     */
    fun putState(key: ConsentType, state: ConsentSource) {
        (target as EnumMap<ConsentType, ConsentSource>)[key] = state
    }

    override fun onComplete(task: Task<Any?>) {
        val entry = target as CancellableContinuation<Any?>
        // The exception is checked first and task.result is read only in the last branch, because
        // Task.getResult throws for failed or canceled tasks.
        val failure = task.exception
        when {
            failure != null -> {
                entry.resumeWith(Result.failure(failure))
                return
            }
            task.isCanceled -> {
                // A canceled task cancels the continuation without a cause.
                entry.cancel(null)
                return
            }
            else -> {
                entry.resumeWith(Result.success(task.result))
                return
            }
        }
    }

    /**
     * If the channel has no handler attached, the method returns without answering the call.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            16 -> {
                val platformViewsChannel = target as androidx.recyclerview.widget.s_2
                val platformViewsHandler = platformViewsChannel.c as PlatformViewsHandler? ?: return
                when (call.method) {
                    "create" -> {
                        val params = call.arguments as Map<String?, Any?>
                        // Missing "hybrid" counts as false; when present it must be a Boolean.
                        val hybrid = params.containsKey("hybrid") &&
                            params["hybrid"] as Boolean
                        // Creation params are optional and stay null when absent.
                        val creationParams = if (params.containsKey("params")) {
                            ByteBuffer.wrap(params["params"] as ByteArray)
                        } else null
                        try {
                            // The hybrid path passes zero for top, left, width and height and the
                            // literal 3 where the other path passes 2 or 1, and it replies with
                            // null instead of a texture id.
                            if (hybrid) {
                                val viewRequest = ViewCreationRequest(
                                    params["id"] as Int,
                                    params["viewType"] as String?,
                                    0.0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    params["direction"] as Int,
                                    3,
                                    creationParams
                                )
                                platformViewsHandler.createHybridView(viewRequest)
                                result.success(null)
                                return
                            }
                            val hybridFallback = params.containsKey("hybridFallback") &&
                                params["hybridFallback"] as Boolean
                            // top and left default to 0.0, but width, height, id and direction
                            // must be present and of the cast type. A failed cast is not an
                            // IllegalStateException, so it escapes the catch below.
                            val viewRequest = ViewCreationRequest(
                                params["id"] as Int,
                                params["viewType"] as String?,
                                if (params.containsKey("top")) params["top"] as Double else 0.0,
                                if (params.containsKey("left")) params["left"] as Double else 0.0,
                                params["width"] as Double,
                                params["height"] as Double,
                                params["direction"] as Int,
                                if (hybridFallback) 2 else 1,
                                creationParams
                            )
                            val textureId: Long = platformViewsHandler.createView(viewRequest)
                            // -2 signals that the view fell back to hybrid composition
                            if (textureId == -2L) {
                                // AssertionError is also outside the catch, so an unrequested
                                // fallback propagates instead of becoming a Flutter error.
                                if (!hybridFallback) {
                                    throw AssertionError(
                                        "Platform view attempted to fall back to hybrid mode when not requested."
                                    )
                                }
                                result.success(null)
                            } else {
                                // A texture id other than -2 is returned to Dart as the call's
                                // result.
                                result.success(textureId)
                            }
                        } catch (e: IllegalStateException) {
                            // Each handler reports IllegalStateException to Dart with its full
                            // stack trace as the error message.
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "dispose" -> {
                        val params = call.arguments as Map<String?, Any?>
                        try {
                            platformViewsHandler.dispose(params["id"] as Int)
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "resize" -> {
                        val params = call.arguments as Map<String?, Any?>
                        val size = ResizeRequest(
                            params["id"] as Int,
                            params["width"] as Double?,
                            params["height"] as Double?
                        )
                        try {
                            // No success reply is sent here; result is handed to the ResultRelay
                            // given to resize, and only an IllegalStateException is answered
                            // directly.
                            platformViewsHandler.resize(size, ResultRelay(result, 3))
                            return
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                            return
                        }
                    }
                    "offset" -> {
                        val params = call.arguments as Map<String?, Any?>
                        try {
                            platformViewsHandler.offset(
                                params["id"] as Int,
                                params["top"] as Double,
                                params["left"] as Double
                            )
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "touch" -> {
                        // Touch arguments come as a positional list of 16 entries. Entries 9 and
                        // 10 arrive as Double and are narrowed to Float, entry 15 may be any
                        // Number and is widened to Long, and entries 5 and 6 are passed uncast.
                        val params = call.arguments as List<Any?>
                        val touch = TouchPacket(
                            params[0] as Int,
                            params[1] as Number,
                            params[2] as Number,
                            params[3] as Int,
                            params[4] as Int,
                            params[5],
                            params[6],
                            params[7] as Int,
                            params[8] as Int,
                            (params[9] as Double).toFloat(),
                            (params[10] as Double).toFloat(),
                            params[11] as Int,
                            params[12] as Int,
                            params[13] as Int,
                            params[14] as Int,
                            (params[15] as Number).toLong()
                        )
                        try {
                            platformViewsHandler.onTouch(touch)
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "setDirection" -> {
                        val params = call.arguments as Map<String?, Any?>
                        val id = params["id"] as Int
                        val direction = params["direction"] as Int
                        try {
                            platformViewsHandler.setDirection(id, direction)
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "clearFocus" -> {
                        // The argument is the bare view id, not a map.
                        val id = call.arguments as Int
                        try {
                            platformViewsHandler.clearFocus(id)
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                        }
                        return
                    }
                    "synchronizeToNativeViewHierarchy" -> {
                        // The argument is a bare Boolean.
                        val yes = call.arguments as Boolean
                        try {
                            platformViewsHandler.synchronizeToNativeViewHierarchy(yes)
                            result.success(null)
                            return
                        } catch (e: IllegalStateException) {
                            val errorDetails = Log.getStackTraceString(e)
                            result.error("error", errorDetails, null)
                            return
                        }
                    }
                    else -> {
                        // Unknown method names are answered with notImplemented.
                        result.notImplemented()
                        return
                    }
                }
            }
            else -> {
                val channel = target as ContentSensitivityChannel
                val privacyHandler = channel.handler as ContentSensitivityHandler? ?: return
                when (call.method) {
                    "SensitiveContent.isSupported" -> {
                        // Supported only on API 35 (Android 15) and above, whether or not the
                        // handler could act.
                        val supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                        result.success(supported)
                    }
                    "SensitiveContent.getContentSensitivity" -> try {
                        val level = privacyHandler.getContentSensitivity()
                        val index: Int
                        // Levels 0 to 2 pass through and anything else collapses to 3; a level of
                        // 7 is reported as 3.
                        when (level) {
                            0 -> index = 0
                            1 -> index = 1
                            2 -> index = 2
                            else -> index = 3
                        }
                        result.success(index)
                    } catch (e: IllegalStateException) {
                        result.error("error", e.message, null)
                    } catch (e: IllegalArgumentException) {
                        result.error("error", e.message, null)
                    }
                    "SensitiveContent.setContentSensitivity" -> {
                        val contentSensitivityIndex = call.arguments as Int
                        try {
                            // Only indexes 0 to 2 are accepted; 3 or -1 throws
                            // IllegalArgumentException, which the catch below returns as a Flutter
                            // error.
                            val modeIndex = when (contentSensitivityIndex) {
                                0 -> 0
                                1 -> 1
                                2 -> 2
                                else -> throw IllegalArgumentException(
                                    "contentSensitivityIndex $contentSensitivityIndex not known to the SensitiveContentChannel."
                                )
                            }
                            privacyHandler.setContentSensitivity(modeIndex)
                            result.success(null)
                        } catch (e: IllegalStateException) {
                            result.error("error", e.message, null)
                        } catch (e: IllegalArgumentException) {
                            result.error("error", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
                return
            }
        }
    }

    /**
     * Reports a pushed message's id to the push-tracking endpoint (kind 3). The endpoint's URL is
     * the app's string resource, read at call time; a failed report is logged and stops nothing.
     */
    suspend fun trackPush(id: String) {
        // The Application context is fetched by reflection on ActivityThread.currentApplication,
        // because the method receives no Context.
        val context = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        try {
            (target as HttpClient).post(context.getString(R.string.push_tracking_url)) {
                // expectSuccess makes a non-2xx response throw, so it reaches the catch below as
                // well as network failures.
                expectSuccess = true
                parameter("id", id)
            }
        } catch (e: Exception) {
            // Failures are only logged; the caller is never told that tracking failed.
            Log.w("MultiRoleHandler", "Push $id was not tracked", e)
        }
    }

    /**
     * The reward item is ignored; only the holder's listener is notified.
     */
    override fun onUserEarnedReward(item: RewardItem) {
        (target as RewardedAdHolder).listener.onUserEarnedReward()
    }

    /**
     * Kind 0 encodes the consent map as "1" followed by one source code per ConsentType in enum
     * order. Types with no stored source write UNSET's code, so the length stays fixed at one plus
     * the number of types.
     */
    override fun toString(): String = when (kind) {
        0 -> {
            val result = StringBuilder("1")
            for (type in ConsentType.values()) {
                val source = (target as EnumMap<ConsentType, ConsentSource>)[type] ?: ConsentSource.UNSET
                result.append(source.code)
            }
            result.toString()
        }
        else -> super.toString()
    }

    /**
     * The state built depends on kind, and every kind not listed (0 included) gets an empty
     * consent EnumMap.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            3 -> {
                // Builds a CIO-engine client and closes the engine once the client's job completes.
                val config = HttpClientConfig<CIOEngineConfig>()
                val engine = CIO.create()
                val client = HttpClient(engine, config)
                // The CIO engine is closed once the client's Job completes, that is when the
                // client is closed or canceled. The !! requires the client context to contain a
                // Job.
                client.coroutineContext[Job]!!.invokeOnCompletion { engine.close() }
                target = client
            }
            // Kind 8 uses a fresh kotlinx-io Buffer, the sink that writeHeader and
            // writeRequestLine append to.
            8 -> target = Buffer()
            // Kinds 11, 18 and 19 start with an empty AtomicReference, an empty ConcurrentHashMap
            // and a counter at 0.
            11 -> target = AtomicReference<Any?>(null)
            18 -> target = ConcurrentHashMap<Any, Any>(16)
            19 -> target = AtomicInteger(0)
            21 -> {
                val dispatcher = TaskScheduler.instance
                // Kind 21 wraps the shared TaskScheduler instance.
                target = ConnectionPoolCore(dispatcher)
            }
            else -> target = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        }
    }

    /**
     * Kind 1 is the role that logClientError uses.
     */
    constructor(service: AnalyticsService) : this(service, 1)

    /** Copies the given consent sources into a new map. */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).apply { putAll(map) },
        0
    )

    /**
     * indexes is discarded; only the Regex is kept, as kind 10.
     */
    constructor(expression: Regex, indexes: LinkedHashMap<*, *>) : this(expression, 10)

    /**
     * selector is discarded; only the options are kept, as kind 12.
     */
    constructor(selector: Selector, options: SelectorOptions) : this(options, 12)

    /**
     * Reads the app's own manifest meta-data. A null bundle is replaced by Bundle.EMPTY, so
     * sessionsEnabled returns null instead of failing the cast.
     */
    constructor(context: Context) : this(null, 20) {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
        target = if (metaData != null) metaData else Bundle.EMPTY
    }

    /**
     * target stays null here; the instance passes itself to the handler registered on the
     * "flutter/keyboard" channel.
     */
    constructor(messenger: BinaryMessenger) : this(null, 15) {
        val keyboardHandler = androidx.recyclerview.widget.s_2(this)
        MethodChannel(messenger, "flutter/keyboard").setMethodCallHandler(keyboardHandler)
    }
}
