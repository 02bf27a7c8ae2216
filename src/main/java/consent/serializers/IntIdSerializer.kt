/*
 * Serializes IntId by hand, following the shape of plugin-generated code. The descriptor has three
 * elements: a required integer value, plus optional stringValue and intValue. Decoding accepts the
 * elements in any order and records in a bit mask which ones appeared. Missing optional elements
 * are rebuilt from value. Encoding always writes value, and writes the other two only when they
 * differ from what decoding would rebuild, unless the format asks for defaults. That way a round
 * trip gives back the same three fields.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object IntIdSerializer : GeneratedSerializer<IntId> {
    /**
     * The serial name is "int". The second addElement argument marks an element as optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("int", this, 3).apply {
        addElement("value", false)
        addElement("stringValue", true)
        addElement("intValue", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
    )

    override fun deserialize(decoder: Decoder): IntId {
        val input = decoder.beginStructure(descriptor)
        var value = 0
        var stringValue: String? = null
        var intValue = 0
        // Bit 0 records value, bit 1 stringValue, and bit 2 intValue.
        var typed = 0

        loop@ while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    value = input.decodeIntElement(descriptor, 0)
                    typed = typed or 0b001
                }
                1 -> {
                    stringValue = input.decodeStringElement(descriptor, 1)
                    typed = typed or 0b010
                }
                2 -> {
                    intValue = input.decodeIntElement(descriptor, 2)
                    typed = typed or 0b100
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // value starts at 0, so only the mask can tell whether the field was actually present.
        if (typed and 0b001 == 0) throw MissingFieldException("value", descriptor.serialName)
        // For example, {"value":7} gives IntId(7, "7", 7), and {"value":7,"intValue":9} gives
        // IntId(7, "7", 9).
        return IntId(value, stringValue ?: value.toString(), if (typed and 0b100 == 0) value else intValue)
    }

    override fun serialize(encoder: Encoder, value: IntId) {
        val output = encoder.beginStructure(descriptor)
        output.encodeIntElement(descriptor, 0, value.value)
        // For value 7, a stringValue of "7" is left out because decoding would rebuild it, while
        // "007" is written.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.stringValue != value.value.toString()) {
            output.encodeStringElement(descriptor, 1, value.stringValue)
        }
        // intValue is left out when it equals value, matching the fallback used in deserialize.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.intValue != value.value) {
            output.encodeIntElement(descriptor, 2, value.intValue)
        }
        output.endStructure(descriptor)
    }
}
