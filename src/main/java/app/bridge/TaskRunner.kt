/*
 * Runs one deferred call chosen by an integer kind, reading four untyped constructor values by
 * position and casting them to the types that branch needs. Kinds 0 to 3 forward WebViewClient
 * events through the instance's PigeonRegistrar, but only when its instance manager still holds
 * the instance. Kinds 4 to 9, 13 and every other value pass their four values straight to a method
 * on an SDK class. Kind 10 sends a link click over a method channel, and kind 11 hands a name and
 * value to the analytics measurement object. Kind 12 checks platform options, initializes an app,
 * and completes a TaskCompletionSource with the result or the exception.
 */
package app.bridge

import android.content.Context
import android.graphics.Canvas
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import app.analytics.AnalyticsPlugin
import app.callback.LinkClickResult
import app.cmp.ChannelHolder
import app.core.CorePlugin
import app.core.InitializedApp
import app.core.PlatformOptions
import app.setup.AppInstance
import app.setup.AppOptions
import app.util.ListJoiner

import com.appsflyer.internal.AFd1zSDK
import com.appsflyer.internal.AFj1sSDK
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.Z_2
import com.google.android.gms.internal.measurement.p0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.x_2
import com.ironsource.Ea
import com.ironsource.K2_2
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.h3
import com.ironsource.je
import com.ironsource.le
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.re
import com.unity3d.services.core.webview.b_2

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.SentryOptions
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.internal.util.FirstDrawDoneListener
import io.sentry.android.core.internal.util.ScreenshotUtils

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.F_2

import org.json.JSONObject

// Runs one of several deferred calls; kind selects which one and how the four arguments are read.
class TaskRunner : Runnable {
    /**
     * The meaning and required type of each value depend on kind. Casts happen only inside run(),
     * so a mismatch throws ClassCastException or NullPointerException when the task runs, not when
     * it is built.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val kind: Int

    /**
     * kind comes last here, after the four values, and nothing is checked at construction.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    override fun run() {
        // Any kind outside 0 to 13, negatives included, falls to the else branch and is read as
        // LevelPlayNativeAd input.
        when (kind) {
            // Kinds 0 to 3 share one pattern: check the instance is still registered, then send a
            // four-element list on a channel named after the WebViewClient callback.
            0 -> {
                val pigeon_reply: ReplyCallback = ReplyCallback(2)
                val `__pigeon_instance`: WebViewInstance = first as WebViewInstance
                val `view`: WebView = second as WebView
                // Both Message values must be non-null, because casting null to Message throws.
                val `dontResend`: Message = third as Message
                val `resend`: Message = fourth as Message
                val pigeonRegistrar: PigeonRegistrar = `__pigeon_instance`.`api`.pigeonRegistrar
                // When the native instance has left the instance manager, no message goes out and
                // the callback is dropped.
                if (!pigeonRegistrar.instanceManager.containsInstance(
                        `__pigeon_instance`
                    )
                ) {
                    ListJoiner.wrapError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                        ""
                    )
                    WebViewInstance.errorCode
                } else {
                    // The list order [instance, view, dontResend, resend] fixes the argument
                    // positions. The reply goes to a ReplyHandler that wraps the new
                    // ReplyCallback.
                    x_2(
                        pigeonRegistrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                        pigeonRegistrar.messageCodec(),
                        null
                    ).h(
                        listOf<Any?>(
                            `__pigeon_instance`,
                            `view`,
                            `dontResend`,
                            `resend`
                        ),
                        ReplyHandler(pigeon_reply, 1)
                    )
                }
            }

            // Same check-and-send as kind 0, with the SslErrorHandler and SslError as the last two
            // list items.
            1 -> {
                val pigeon_reply2: ReplyCallback = ReplyCallback(2)
                val `__pigeon_instance2`: WebViewInstance = first as WebViewInstance
                val `view2`: WebView = second as WebView
                val `handler`: SslErrorHandler = third as SslErrorHandler
                val `error`: SslError = fourth as SslError
                val pigeonRegistrar2: PigeonRegistrar =
                    `__pigeon_instance2`.`api`.pigeonRegistrar
                if (!pigeonRegistrar2.instanceManager.containsInstance(
                        `__pigeon_instance2`
                    )
                ) {
                    ListJoiner.wrapError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    WebViewInstance.errorCode
                } else {
                    x_2(
                        pigeonRegistrar2.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                        pigeonRegistrar2.messageCodec(),
                        null
                    ).h(
                        listOf<Any?>(
                            `__pigeon_instance2`,
                            `view2`,
                            `handler`,
                            `error`
                        ),
                        ReplyHandler(pigeon_reply2, 2)
                    )
                }
            }

            // Unlike kinds 0 and 1, request and HTTP errors use ErrorReplyHandler for the reply.
            2 -> {
                val pigeon_reply3: ReplyCallback = ReplyCallback(2)
                val `__pigeon_instance3`: WebViewInstance = first as WebViewInstance
                val `view3`: WebView = second as WebView
                val `request`: WebResourceRequest = third as WebResourceRequest
                val `error2`: WebResourceError = fourth as WebResourceError
                val pigeonRegistrar3: PigeonRegistrar =
                    `__pigeon_instance3`.`api`.pigeonRegistrar
                if (!pigeonRegistrar3.instanceManager.containsInstance(
                        `__pigeon_instance3`
                    )
                ) {
                    ListJoiner.wrapError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    WebViewInstance.errorCode
                } else {
                    x_2(
                        pigeonRegistrar3.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        pigeonRegistrar3.messageCodec(),
                        null
                    ).h(
                        listOf<Any?>(
                            `__pigeon_instance3`,
                            `view3`,
                            `request`,
                            `error2`
                        ),
                        ErrorReplyHandler(pigeon_reply3, 28)
                    )
                }
            }

            // Here the fourth value is the WebResourceResponse that carried the HTTP error, not an
            // error object.
            3 -> {
                val pigeon_reply4: ReplyCallback = ReplyCallback(2)
                val `__pigeon_instance4`: WebViewInstance = first as WebViewInstance
                val `view4`: WebView = second as WebView
                val `request2`: WebResourceRequest = third as WebResourceRequest
                val `errorResponse`: WebResourceResponse = fourth as WebResourceResponse
                val pigeonRegistrar4: PigeonRegistrar =
                    `__pigeon_instance4`.`api`.pigeonRegistrar
                if (!pigeonRegistrar4.instanceManager.containsInstance(
                        `__pigeon_instance4`
                    )
                ) {
                    ListJoiner.wrapError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    WebViewInstance.errorCode
                } else {
                    x_2(
                        pigeonRegistrar4.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                        pigeonRegistrar4.messageCodec(),
                        null
                    ).h(
                        listOf<Any?>(
                            `__pigeon_instance4`,
                            `view4`,
                            `request2`,
                            `errorResponse`
                        ),
                        ErrorReplyHandler(pigeon_reply4, 21)
                    )
                }
            }

            // Kinds 4 to 9 and 13 only adapt values. Their casts are nullable, so null values
            // reach the called method unchanged, and only a wrong non-null type throws here.
            4 -> AFj1sSDK.b(
                first as AFj1sSDK?,
                second as Context?,
                third as Runnable?,
                fourth as AFd1zSDK?
            )

            5 -> Ea.b(
                first as Ea?,
                second as K2_2?,
                third as h3?,
                fourth as Long?
            )

            6 -> re.h(
                first as je?,
                second as Context?,
                third as le?,
                fourth as Context?
            )

            7 -> EnvelopeFileObserverIntegration.b(
                first as EnvelopeFileObserverIntegration?,
                second as IScopes?,
                third as SentryOptions?,
                fourth as String?
            )

            8 -> FirstDrawDoneListener.b(
                first as Window?,
                second as Window.Callback?,
                third as Runnable?,
                fourth as BuildInfoProvider?
            )

            9 -> ScreenshotUtils.a(
                first as View?,
                second as Canvas?,
                third as ILogger?,
                fourth as CountDownLatch?
            )

            // url may be null and is then logged and sent as null. second must be a non-null
            // ChannelHolder. The result object gets the third and fourth values.
            10 -> {
                val url: String? = first as String?
                Log.d("CmpSdkPlugin", "Sending link click to Flutter: " + url)
                (second as ChannelHolder).channel.invokeMethod(
                    "onClickLink",
                    mapOf(
                        "url" to url
                    ),
                    LinkClickResult(third as F_2?, fourth as CountDownLatch?)
                )
            }

            11 -> {
                val plugin: AnalyticsPlugin = first as AnalyticsPlugin
                val name: String? = second as String?
                val value: String? = third as String?
                val source: TaskCompletionSource<Any?> = fourth as TaskCompletionSource<Any?>
                // Any exception from the measurement call fails the TaskCompletionSource instead
                // of leaving run(). Success completes it with null.
                try {
                    val analytics: FirebaseAnalytics = plugin.analytics
                    val measurement: p0_2 = analytics.a
                    measurement.c(Z_2(measurement, null, name, value, false))
                    source.setResult(null)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }

            // Kind 12 runs in two stages. Validation failures end the task before any app is
            // created, and later failures are also reported through source.
            12 -> {
                val options: PlatformOptions = second as PlatformOptions
                val source: TaskCompletionSource<Any?> = fourth as TaskCompletionSource<Any?>
                val plugin: CorePlugin = first as CorePlugin
                val appOptions: AppOptions
                val firebaseAuthEmulator: String?
                try {
                    // Preconditions.checkNotEmpty throws IllegalArgumentException for a null or
                    // empty value. The catch below turns that into a failed source.
                    val apiKey = Preconditions.checkNotEmpty(options.apiKey, "ApiKey must be set.")
                    val appId = Preconditions.checkNotEmpty(options.appId, "ApplicationId must be set.")
                    // AppOptions takes appId before apiKey, the reverse of the check order above,
                    // so keep these arguments aligned when editing.
                    appOptions = AppOptions(
                        appId,
                        apiKey,
                        options.databaseUrl,
                        options.trackingId,
                        options.senderId,
                        options.storageBucket,
                        options.projectId
                    )
                    try {
                        // Looper.prepare() throws if this thread already has a Looper. That
                        // exception is swallowed, so a second initialization on the same pooled
                        // thread still goes on.
                        Looper.prepare()
                    } catch (ignored: Exception) {
                    }
                    // Read inside the first try so any failure here also fails source and stops
                    // the branch.
                    firebaseAuthEmulator = options.authEmulator
                } catch (e: Exception) {
                    source.setException(e)
                    // Returning matters: a TaskCompletionSource can complete only once, so a later
                    // setResult or setException would throw IllegalStateException.
                    return
                }
                // appName may be null. It is used as the key for the emulator entry and as the
                // name passed to initializeApp.
                val appName: String? = third as String?
                try {
                    // The emulator host is recorded before the app is initialized. A null emulator
                    // leaves any existing entry for appName untouched.
                    if (firebaseAuthEmulator != null) {
                        CorePlugin.authEmulators.put(appName, firebaseAuthEmulator)
                    }
                    val firebaseAppImpl: AppInstance =
                        AppInstance.initializeApp(plugin.context, appName, appOptions)
                    val taskCompletionSource: TaskCompletionSource<Any?> =
                        TaskCompletionSource<Any?>()
                    // The second stage runs on the shared cached thread pool and is expected to
                    // complete taskCompletionSource.
                    FlutterFirebasePlugin.cachedThreadPool.execute(
                        b_2(
                            plugin, firebaseAppImpl, taskCompletionSource, 8
                        )
                    )
                    // Tasks.await blocks this thread until the inner task finishes, and throws
                    // IllegalStateException if called on the main thread. An inner failure arrives
                    // as an ExecutionException and fails source.
                    source.setResult(Tasks.await(taskCompletionSource.task) as InitializedApp?)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }

            // Kind 13 passes an adapter, a JSON object, a listener and a string unchanged.
            13 -> IronSourceNativeAdAdapter.a(
                first as IronSourceNativeAdAdapter?,
                second as JSONObject?,
                third as NativeAdSmashListener?,
                fourth as String?
            )

            else -> LevelPlayNativeAd.b(
                first as LevelPlayNativeAd?,
                second as AdapterNativeAdData?,
                third as AdapterNativeAdViewBinder?,
                fourth as AdInfo?
            )
        }
    }
}
