/*
 * Converts CmpMetadata to and from kotlinx.serialization formats through a three-element
 * descriptor. Encoding opens the structure and hands element writing to the class's write$Self.
 * Decoding reads name and type as strings and value through MetadataValueSerializer, in whatever
 * order the format reports them. It records each index read in a bit mask that is passed to the
 * constructor.
 */
package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import net.norrorel.cm_sdk_android_v3.CmpMetadata
import net.norrorel.cm_sdk_android_v3.MetadataValue

@OptIn(InternalSerializationApi::class)
object CmpMetadataSerializer : GeneratedSerializer<CmpMetadata> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "net.norrorel.cm_sdk_android_v3.CmpMetadata", this, 3).apply {
        // All three elements are declared required (false), and none of them is wrapped as
        // nullable in childSerializers.
        addElement("name", false)
        addElement("type", false)
        addElement("value", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            MetadataValueSerializer,
        )
    }

    override fun serialize(encoder: Encoder, value: CmpMetadata) {
        val compositeOutput = encoder.beginStructure(descriptor)
        CmpMetadata.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    /**
     * An absent element leaves its local null. The seen mask is the only record of which elements
     * arrived, with bits 0x1, 0x2 and 0x4 for name, type and value; for example, it is 0x5 when
     * type is missing.
     */
    override fun deserialize(decoder: Decoder): CmpMetadata {
        val dec = decoder.beginStructure(descriptor)
        // bit mask of the elements that were read
        var seen = 0
        var name: String? = null
        var type: String? = null
        var value: MetadataValue? = null

        loop@while (true) {
            val currentIndex = dec.decodeElementIndex(descriptor)
            when (currentIndex) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> { name = dec.decodeStringElement(descriptor, 0); seen = seen or 0x1 }
                1 -> { type = dec.decodeStringElement(descriptor, 1); seen = seen or 0x2 }
                2 -> { value = dec.decodeSerializableElement(descriptor,2, MetadataValueSerializer, value); seen = seen or 0x4 }
                else -> throw UnknownFieldException(currentIndex)
            }
        }
        dec.endStructure(descriptor)

        return CmpMetadata(seen, name, type, value, null)
    }
}
