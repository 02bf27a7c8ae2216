/*
 * Serializes StringId by hand in the shape of plugin-generated code. The structure has a required
 * string value, an optional stringValue and an optional nullable intValue. Decoding reads the
 * elements in any order and tracks which ones appeared in a bit mask. A missing stringValue falls
 * back to value, and a missing intValue falls back to parsing value as an integer. Encoding skips
 * each optional element when it equals that fallback, so decoding rebuilds the same object.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object StringIdSerializer : GeneratedSerializer<StringId> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("string", this, 3).apply {
        addElement("value", false)
        addElement("stringValue", true)
        addElement("intValue", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Int.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): StringId {
        val input = decoder.beginStructure(descriptor)
        var value: String? = null
        var stringValue: String? = null
        var intValue: Int? = null
        // The mask is needed for intValue because an explicitly decoded null must stay null, which
        // differs from the element being absent.
        var typed = 0

        loop@ while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    value = input.decodeStringElement(descriptor, 0)
                    typed = typed or 0b001
                }
                1 -> {
                    stringValue = input.decodeStringElement(descriptor, 1)
                    typed = typed or 0b010
                }
                2 -> {
                    // The nullable serializer accepts an explicit JSON null. The current intValue
                    // is passed in as the previous value for this element.
                    intValue = input.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        Int.serializer().nullable,
                        intValue,
                    )
                    typed = typed or 0b100
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // value is nullable here, so its absence is detected through null rather than through the
        // mask.
        val actualValue = value ?: throw MissingFieldException("value", descriptor.serialName)
        return StringId(
            value = actualValue,
            stringValue = stringValue ?: actualValue,
            intValue = if (typed and 0b100 == 0) actualValue.toIntOrNull() else intValue,
        )
    }

    override fun serialize(encoder: Encoder, value: StringId) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.value)
        // stringValue is written only when it differs from value, because otherwise decoding would
        // rebuild it anyway.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.stringValue != value.value) {
            output.encodeStringElement(descriptor, 1, value.stringValue)
        }
        // StringId("42", intValue = null) writes an explicit null, because null differs from 42.
        // StringId("x") leaves the element out, because both sides are null.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.intValue != value.value.toIntOrNull()) {
            output.encodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, value.intValue)
        }
        output.endStructure(descriptor)
    }
}
