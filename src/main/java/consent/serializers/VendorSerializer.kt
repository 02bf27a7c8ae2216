/*
 * Converts Vendor to and from kotlinx.serialization formats through a six-element descriptor.
 * Encoding is handed to the class's write$Self. Decoding reads each element into a local and
 * records the indices it read in a bit mask. The mask and the values then go to the constructor
 * together.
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

import net.norrorel.cm_sdk_android_v3.Vendor

@OptIn(InternalSerializationApi::class)
object VendorSerializer : GeneratedSerializer<Vendor> {
    /**
     * googleid and iabid are optional and the other four elements are required. The two optional
     * ids are read with plain Int decoding, so when absent they keep the local default of 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("net.norrorel.cm_sdk_android_v3.Vendor", this, 6).apply {
        addElement("googleid", true)
        addElement("iabid", true)
        addElement("id", false)
        addElement("name", false)
        addElement("purposes", false)
        addElement("systemid", false)
    }

    /**
     * The id and purposes elements use IdSerializer and PurposeListSerializer, while the rest use
     * built-in serializers.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer(),
            Int.serializer(),
            IdSerializer,
            String.serializer(),
            PurposeListSerializer,
            String.serializer(),
        )
    }

    override fun serialize(encoder: Encoder, value: Vendor) {
        val compositeOutput = encoder.beginStructure(descriptor)
        Vendor.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Vendor {
        val dec = decoder.beginStructure(descriptor)
        // bit mask of the elements that were read
        var seen = 0
        var googleId: Int = 0
        var iabId: Int = 0
        var id: Id? = null
        var name: String? = null
        var purposes : List<Int>? = null
        var systemid: String? = null

        // currentIndex is reassigned at the start of every pass, so its starting value of 0 is
        // never read.
        var currentIndex: Int = 0
        loop@while (true) {
            currentIndex = dec.decodeElementIndex(descriptor)
            when (currentIndex) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> { googleId = dec.decodeIntElement(descriptor, 0); seen = seen or 0x1 }
                1 -> { iabId = dec.decodeIntElement(descriptor, 1); seen = seen or 0x2 }
                2 -> { id = dec.decodeSerializableElement(descriptor,2, IdSerializer,id); seen = seen or 0x4 }
                3 -> { name = dec.decodeStringElement(descriptor, 3); seen = seen or 0x8 }
                4 -> { purposes= dec.decodeSerializableElement(descriptor,4, PurposeListSerializer,purposes); seen = seen or 0x10 }
                5 -> { systemid = dec.decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                else -> throw UnknownFieldException(currentIndex)
            }
        }
        dec.endStructure(descriptor)

        // A vendor carrying only id and name, for example, leaves seen = 0x4 or 0x8 = 0xC, with
        // googleId and iabId still 0 and the remaining fields null.
        return Vendor(seen, googleId, iabId, id, name, purposes, systemid, null)
    }
}
