/*
 * Packages one deferred action as a Runnable: kind picks the action, tgt is the object acted on
 * and arg its input. Both are cast inside run, so a wrong type shows up only as a
 * ClassCastException when the task executes, not when it is built. Actions include posting a
 * JavaScript channel message over a Flutter channel, delivering results to ad callbacks,
 * completing a TaskCompletionSource with a callable's outcome, and forwarding to SDK helpers. Any
 * kind above 28 is treated as an interstitial event report.
 */
package app.bridge

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.activity.ComponentActivity
import app.activity.ActivityComponent
import app.adresults.AdEvent
import app.adresults.AdFailure
import app.adresults.MessageError
import app.ads.AdResponse
import app.ads.ResultSink
import app.banners.BannerAdapter
import app.batching.BatchSender
import app.errors.ErrorFactory
import app.fonts.FontCallback
import app.interstitials.InterstitialAdapter
import app.lifecycle.ObserverDispatch
import app.measurement.MeasurementEvent
import app.measurement.MeasurementHandler
import app.messaging.Messenger
import app.perfconfig.DeviceCache
import app.perfproto.MessageBuilder
import app.perfproto.ProcessState
import app.shared.IntentHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.q_2
import com.google.firebase.messaging.x_2
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.TraceMetric
import com.ironsource.A5_2
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.sdk.controller.v_2
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.store.core.api.Store
import java.util.concurrent.CountDownLatch
import kotlin.collections.s_2
import kotlin.jvm.internal.J_2

/** Deferred actions selected by [kind], applied to [tgt] with [arg]. */
class TaskRunnable(
    val kind: Int,
    val tgt: Any?,
    val arg: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val callback = FunctionDispatch(0)
                val channel = tgt as JavaScriptChannel
                val channelApi = channel.api
                val message = (arg as String)
                val registrar = channelApi.registrar
                // The channel must still be tracked by the instance manager; if not, an error is
                // created and no message is sent.
                if (!(registrar.instanceManager as InstanceManager).containsInstance(channel)) {
                    ErrorFactory.create(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    // The channel name string must match the receiving side exactly. Replies go to
                    // FunctionDispatch(0), which returns null for any value.
                    val codec = registrar.codec()
                    x_2(
                        registrar.binaryMessenger as Messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec,
                        null,
                    ).h(
                        s_2.e(channel, message),
                        ReplyDispatch(callback, 5),
                    )
                }
            }

            // A null Typeface is passed to the callback as is.
            1 -> (tgt as FontCallback).onTypefaceLoaded(arg as Typeface?)

            2 -> Store.a(tgt as Int?, arg as String?)

            3 -> {
                val context = (arg as Context?)
                val deviceCache = tgt as DeviceCache
                // The preferences are opened at most once: an existing instance is kept, and a
                // null context skips the step.
                if (deviceCache.sharedPreferences == null && context != null) {
                    deviceCache.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }

            4 -> {
                val sender = tgt as BatchSender
                // The list goes to the sink unchanged; the nullable cast lets null through.
                sender.sink.send(arg as ArrayList<*>?)
            }

            // false tells the job scheduler this job does not need to be rescheduled.
            5 -> (tgt as JobInfoSchedulerService).jobFinished(arg as JobParameters?, false)

            6 -> {
                val appStartTrace = (tgt as AppStartTrace)
                val traceBuilder = (arg as MessageBuilder)
                // build() runs when the task executes, so the metric reflects the builder's state
                // at that moment.
                val traceMetric = traceBuilder.build() as TraceMetric
                val appState = ProcessState.FOREGROUND_BACKGROUND
                appStartTrace.b.c(traceMetric, appState)
            }

            7 -> {
                val handler = tgt as MeasurementHandler
                val event = (arg as MeasurementEvent)
                handler.handle(event.key, event.payload)
            }

            8 -> {
                // arg must be a J_2; only its field a reaches the sink, the same unwrapping kinds
                // 24 and 27 use.
                val result = (arg as J_2).a
                (tgt as ResultSink).complete(result)
            }

            9 -> {
                // The exception's message may be null; it is wrapped in a MessageError and sent to
                // the same kind of sink as kind 8.
                val result = MessageError((arg as Exception).message)
                (tgt as ResultSink).complete(result)
            }

            10 -> (tgt as IntentHandler).handle(arg as Intent?)

            11 -> {
                val taskCompletionSource = (arg as TaskCompletionSource<Any?>)
                val callable = tgt as q_2
                try {
                    // The callable runs on this task's thread. A thrown Exception completes the
                    // task with that failure, but an Error that is not an Exception propagates and
                    // leaves the task unfinished.
                    val result = callable.b()
                    taskCompletionSource.setResult(result)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            // Kinds 12 to 20 forward tgt and arg unchanged to static helpers; a nullable cast lets
            // a null value pass through.
            12 -> IronSourceThreadManager.b(tgt as Runnable?, arg as CountDownLatch?)

            13 -> v_2.b(tgt as v_2, arg as String?)

            14 -> v_2.r.a(tgt as v_2.r, arg as String?)

            15 -> InlineStoreActivity.b(tgt as Map<Any?, Any?>?, arg as A5_2?)

            16 -> UnityAdsImplementation.a(tgt as IUnityAdsLoadListener?, arg as String?)

            17 -> BiddingBaseManager.a(tgt as BiddingBaseManager, arg as BiddingSignals?)

            18 -> BiddingBaseManager.b(tgt as BiddingBaseManager, arg as String?)

            19 -> ShowOperationState.b(tgt as ShowOperationState, arg as String?)

            20 -> ShowOperationState.d(tgt as ShowOperationState, arg as UnityAds.UnityAdsShowCompletionState?)

            21 -> {
                val activity = tgt as ComponentActivity
                val component = arg as ActivityComponent
                activity.lifecycle.a(ObserverDispatch(1, component, activity))
            }

            // Unlike kinds 8 and 9, arg reaches the sink with no unwrapping.
            22 -> (tgt as ResultSink).complete(arg)

            // Kinds 23 to 25 and 26 to 28 mirror each other for banner and interstitial adapters:
            // a response, an unwrapped J_2 result, then a failure.
            23 -> (tgt as BannerAdapter).callback().onResult(arg as AdResponse?)

            24 -> {
                val result = (arg as J_2).a
                (tgt as BannerAdapter).callback().reportResult(result)
            }

            25 -> (tgt as BannerAdapter).callback().reportFailure(arg as AdFailure?)

            26 -> (tgt as InterstitialAdapter).callback().onResult(arg as AdResponse?)

            27 -> {
                val result = (arg as J_2).a
                (tgt as InterstitialAdapter).callback().reportResult(result)
            }

            // Kind 28 reports a failure. Any kind not matched above falls to the event report
            // after it, so an out-of-range kind is treated as an event.
            28 -> (tgt as InterstitialAdapter).callback().reportFailure(arg as AdFailure?)

            else -> (tgt as InterstitialAdapter).callback().reportEvent(arg as AdEvent?)
        }
    }
}
