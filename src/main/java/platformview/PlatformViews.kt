package platformview

import relay.ResultRelay
import java.nio.ByteBuffer

/** Creates and drives the platform views that the Dart side asks for (handed in by the engine). */
interface PlatformViewsHandler {
    fun createHybridView(request: ViewCreationRequest)

    /** Returns the texture id, or -2 when the view fell back to hybrid composition. */
    fun createView(request: ViewCreationRequest): Long

    fun dispose(id: Int)

    /** Replies later through the relay with the new buffer size. */
    fun resize(request: ResizeRequest, relay: ResultRelay)

    fun offset(id: Int, top: Double, left: Double)

    fun onTouch(touch: TouchPacket)

    fun setDirection(id: Int, direction: Int)

    fun clearFocus(id: Int)

    fun synchronizeToNativeViewHierarchy(yes: Boolean)
}

/** displayMode: 1 texture, 2 texture with hybrid fallback, 3 hybrid. */
data class ViewCreationRequest(
    val id: Int,
    val viewType: String?,
    val top: Double,
    val left: Double,
    val width: Double,
    val height: Double,
    val direction: Int,
    val displayMode: Int,
    val params: ByteBuffer?
)

data class ResizeRequest(val id: Int, val width: Double?, val height: Double?)

data class TouchPacket(
    val viewId: Int,
    val downTime: Number,
    val eventTime: Number,
    val action: Int,
    val pointerCount: Int,
    val pointerProperties: Any?,
    val pointerCoords: Any?,
    val metaState: Int,
    val buttonState: Int,
    val xPrecision: Float,
    val yPrecision: Float,
    val deviceId: Int,
    val edgeFlags: Int,
    val source: Int,
    val flags: Int,
    val motionEventId: Long
)
