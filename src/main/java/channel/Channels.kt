package channel

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Flutter's channel types, under the names this code uses for them.
typealias ChannelCall = MethodCall
typealias CallResult = MethodChannel.Result
typealias CallHandler = MethodChannel.MethodCallHandler
typealias Messenger = BinaryMessenger

/** The codec of a channel's messages; the in-process messenger hands them on without encoding. */
class MessageCodec private constructor() {
    companion object {
        val instance = MessageCodec()
    }
}

/** A named method channel on a messenger; the in-process messenger needs no codec or task queue. */
class MessageChannel(messenger: Messenger, name: String, codec: MessageCodec, taskQueue: Any?) :
    MethodChannel(messenger, name) {
    fun setHandler(handler: CallHandler?) {
        setMethodCallHandler(handler)
    }
}
