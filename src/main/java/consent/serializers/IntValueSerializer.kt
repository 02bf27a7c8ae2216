/*
 * Encodes and decodes IntValue under the serial name "int", the same name MetadataValueTransformer
 * writes into "type" for numeric input. Its three elements are a required integer value plus
 * optional stringValue and intValue copies. Decoding reads whatever elements appear and passes a
 * presence mask to the constructor. Encoding always writes value and adds each copy only when it
 * differs from what value alone would give.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import net.norrorel.cm_sdk_android_v3.IntValue
import net.norrorel.cm_sdk_android_v3.MetadataValue

object IntValueSerializer : GeneratedSerializer<IntValue> {
    /**
     * Element order sets the indices used in deserialize and serialize: 0 is value, 1 is
     * stringValue and 2 is intValue.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("int", this, 3).apply {
        addElement("value", isOptional = false)
        addElement("stringValue", isOptional = true)
        addElement("intValue", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Int.serializer(), String.serializer(), Int.serializer())
    }

    override fun deserialize(decoder: Decoder): IntValue {
        val dec = decoder.beginStructure(descriptor)
        // Unread ints stay 0 and the string stays null. The flags bits tell the constructor which
        // of them were actually present.
        var value = 0
        var stringValue: String? = null
        var intValue = 0
        var flags = 0
        while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                DECODE_DONE -> break
                0 -> {
                    value = dec.decodeIntElement(descriptor, index)
                    flags = flags or 1
                }
                1 -> {
                    stringValue = dec.decodeStringElement(descriptor, index)
                    flags = flags or 2
                }
                2 -> {
                    intValue = dec.decodeIntElement(descriptor, index)
                    flags = flags or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // The constructor takes intValue before stringValue, which is the reverse of descriptor
        // order.
        return IntValue(flags, value, intValue, stringValue)
    }

    override fun serialize(encoder: Encoder, value: IntValue) {
        val enc = encoder.beginStructure(descriptor)
        // Writes whatever MetadataValue contributes before this type's own elements, using this
        // descriptor.
        MetadataValue.`write$Self`(value, enc, descriptor)
        enc.encodeIntElement(descriptor, 0, value.value)

        // Only serialize the optional fields if they're different from the default value
        if (enc.shouldEncodeElementDefault(descriptor, 1) || value.stringValue != value.value.toString()) {
            // For value 5, a stringValue of "5" is skipped but "05" is written, unless the format
            // asks for defaults.
            enc.encodeStringElement(descriptor, 1, value.stringValue)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 2) || value.intValue != value.value) {
            // Likewise, intValue is skipped when it equals value (5 and 5) and written when it
            // differs (5 and 6).
            enc.encodeIntElement(descriptor, 2, value.intValue)
        }
        enc.endStructure(descriptor)
    }
}
