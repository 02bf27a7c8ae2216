/*
 * Encodes and decodes StringValue under the serial name "string", the tag MetadataValueTransformer
 * gives to strings and non-numeric input. Its elements are a required string value, an optional
 * stringValue copy and an optional nullable intValue. Decoding passes a presence mask to the
 * constructor. Encoding writes rawValue as "value" and adds each copy only when it differs from
 * what rawValue implies.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import net.norrorel.cm_sdk_android_v3.MetadataValue
import net.norrorel.cm_sdk_android_v3.StringValue

object StringValueSerializer : GeneratedSerializer<StringValue> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("string", this, 3).apply {
        addElement("value", isOptional = false)
        addElement("stringValue", isOptional = true)
        addElement("intValue", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only intValue is nullable, which matches the nullable decode and encode used for index
        // 2.
        return arrayOf(String.serializer(), String.serializer(), Int.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): StringValue {
        val dec = decoder.beginStructure(descriptor)
        // value starts null and stays null if the input lacks it; the clear bit 1 in flags marks
        // that for the constructor.
        var value: String? = null
        var stringValue: String? = null
        var intValue: Int? = null
        var flags = 0
        while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                DECODE_DONE -> break
                0 -> {
                    value = dec.decodeStringElement(descriptor, index)
                    flags = flags or 1
                }
                1 -> {
                    stringValue = dec.decodeStringElement(descriptor, index)
                    flags = flags or 2
                }
                2 -> {
                    intValue = dec.decodeNullableSerializableElement(descriptor, index, Int.serializer(), intValue)
                    flags = flags or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        return StringValue(flags, value, stringValue, intValue)
    }

    override fun serialize(encoder: Encoder, value: StringValue) {
        val enc = encoder.beginStructure(descriptor)
        // Writes MetadataValue's part first, then this type's elements in index order.
        MetadataValue.`write$Self`(value, enc, descriptor)
        enc.encodeStringElement(descriptor, 0, value.rawValue)

        // Only serialize the optional fields if they're different from the default value
        if (enc.shouldEncodeElementDefault(descriptor, 1) || value.stringValue != value.rawValue) {
            // For rawValue "abc", a stringValue of "abc" is skipped and any other stringValue is
            // written.
            enc.encodeStringElement(descriptor, 1, value.stringValue)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 2) || value.intValue != value.rawValue.toIntOrNull()) {
            // The expected intValue is rawValue parsed as an integer. "12" with 12 is skipped,
            // "abc" with null is skipped, and "abc" with 3 writes 3.
            enc.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.intValue)
        }
        enc.endStructure(descriptor)
    }
}
