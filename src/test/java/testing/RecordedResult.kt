package testing

import io.flutter.plugin.common.MethodChannel

/** Records the reply a method call gets, as the Dart side would see it. */
class RecordedResult : MethodChannel.Result {
    var reply: String? = null
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    var details: Any? = null

    override fun success(result: Any?) {
        reply = "success"
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        reply = "error"
        code = errorCode
        message = errorMessage
        details = errorDetails
    }

    override fun notImplemented() {
        reply = "notImplemented"
    }
}
