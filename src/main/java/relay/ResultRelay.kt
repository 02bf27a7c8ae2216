package relay

import io.flutter.plugin.common.MethodChannel

/** Relays a later answer to a channel result; kind 3 answers a resize with the new buffer size. */
class ResultRelay(val result: MethodChannel.Result, kind: Int) {
    /** A null size means the resize failed. */
    fun onResized(width: Int?, height: Int?) {
        if (width == null || height == null) {
            result.error("error", "Failed to resize the platform view", null)
        } else {
            result.success(mapOf("width" to width.toDouble(), "height" to height.toDouble()))
        }
    }
}
