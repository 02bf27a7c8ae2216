/*
 * Reads and writes Purpose objects with two required elements, id and name. The id element goes
 * through IdJsonSerializer, which turns a raw string or integer into a typed object before Id's
 * own serializer reads it. For example, "id": 7 is decoded as {"type":"int","value":7}. Decoding
 * records a presence bit per element for the constructor, and encoding delegates to
 * Purpose.write$Self.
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
import net.norrorel.cm_sdk_android_v3.Purpose

/**
 * Serializer for purposes; the "id" field is read through [IdJsonSerializer].
 */
internal object PurposeSerializer : GeneratedSerializer<Purpose> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("net.norrorel.cm_sdk_android_v3.Purpose", this, 2).apply {
        addElement("id", isOptional = false)
        addElement("name", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The id entry is the same IdJsonSerializer used in deserialize, so the reported child
        // types match what is actually read.
        return arrayOf(IdJsonSerializer.SERIALIZER, String.serializer())
    }

    override fun deserialize(decoder: Decoder): Purpose {
        val dec = decoder.beginStructure(descriptor)
        // Both start null. When the input omits one, its flags bit stays clear; for example, input
        // with only id gives flags 1.
        var id: Id? = null
        var name: String? = null
        var flags = 0
        while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                DECODE_DONE -> break
                0 -> {
                    // Any id shape other than a string or an integer, such as 1.5 or an object,
                    // makes IdJsonSerializer throw SerializationException.
                    id = dec.decodeSerializableElement(descriptor, index, IdJsonSerializer.SERIALIZER, id)
                    flags = flags or 1
                }
                1 -> {
                    name = dec.decodeStringElement(descriptor, index)
                    flags = flags or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // The trailing null follows the presence mask and both values.
        return Purpose(flags, id, name, null)
    }

    override fun serialize(encoder: Encoder, value: Purpose) {
        val enc = encoder.beginStructure(descriptor)
        Purpose.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
