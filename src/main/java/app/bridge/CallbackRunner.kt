package app.bridge

import android.webkit.WebView

import app.util.ListJoiner

import com.google.firebase.messaging.x_2
import com.ironsource.sdk.controller.v_2

// Runs either the visited-history callback (kind 0) or an ironSource controller call (kind 1).
class CallbackRunner : Runnable {
    /**
     * Set only by the constructors, 0 or 1, and never changed afterwards, so run() always takes
     * the branch chosen at construction.
     */
    val kind: Int
    val target: Any?
    val argument: Any?
    val text: String?
    val flag: Boolean

    /**
     * Sets kind 1. The parameter order differs from the other constructor: flag comes second, and
     * text and argument come after it.
     */
    constructor(target: v_2.r?, flag: Boolean, text: String?, argument: String?) {
        this.kind = 1
        this.target = target
        this.flag = flag
        this.text = text
        this.argument = argument
    }

    /**
     * Sets kind 0. run() casts target, argument and text without checks, so a null or wrong-typed
     * value makes run() throw, not this constructor.
     */
    constructor(target: WebViewInstance?, argument: WebView?, text: String?, flag: Boolean) {
        this.kind = 0
        this.target = target
        this.argument = argument
        this.text = text
        this.flag = flag
    }

    override fun run() {
        when (kind) {
            0 -> {
                // A new ReplyCallback is made on every run and passed to the ReplyHandler that
                // takes the channel's reply.
                val pigeon_reply: ReplyCallback = ReplyCallback(2)
                val `__pigeon_instance`: WebViewInstance = target as WebViewInstance
                val `view`: WebView = argument as WebView
                val `url`: String = text as String
                val pigeonRegistrar: PigeonRegistrar = `__pigeon_instance`.`api`.pigeonRegistrar
                // If the instance manager no longer holds the instance, nothing is sent over the
                // channel.
                if (!pigeonRegistrar.instanceManager.containsInstance(
                        `__pigeon_instance`
                    )
                ) {
                    ListJoiner.wrapError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.doUpdateVisitedHistory` failed because native instance was not in the instance manager.",
                        ""
                    )
                    WebViewInstance.errorCode
                } else {
                    // Sends [instance, view, url, flag] with the registrar's codec. The list order
                    // fixes each argument's position in the message.
                    x_2(
                        pigeonRegistrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory",
                        pigeonRegistrar.messageCodec(),
                        null
                    ).h(
                        listOf<Any?>(
                            `__pigeon_instance`,
                            `view`,
                            `url`,
                            flag
                        ),
                        ReplyHandler(pigeon_reply, 4)
                    )
                }
                return
            }

            else -> {
                // Passes target, flag, text and argument to c in that order. An argument that is
                // not a String throws on the cast.
                v_2.r.c(target as v_2.r?, flag, text, argument as String?)
                return
            }
        }
    }
}
