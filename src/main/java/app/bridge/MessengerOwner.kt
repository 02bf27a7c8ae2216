/*
 * Holds a BinaryMessenger, and its companion builds one shared value lazily on first access.
 */
package app.bridge

import app.channel.BinaryMessenger
import app.messaging.codec.InstanceFactory

class MessengerOwner(val binaryMessenger: BinaryMessenger) {

    companion object {
        @JvmField
        val sharedCodec: Lazy<Any?> = lazy(InstanceFactory(1))
    }
}
