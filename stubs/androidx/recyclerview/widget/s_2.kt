// Stand-in for a Flutter engine class (the engine is not served here; the name is the shrunk one):
// a channel's holder, c is what it hands calls on to. No keyboard state is kept by this stand-in, so
// calls that reach it as a handler are answered not implemented.
package androidx.recyclerview.widget

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class s_2(@JvmField var c: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
