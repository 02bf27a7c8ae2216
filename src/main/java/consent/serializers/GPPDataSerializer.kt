/*
 * Reads and writes GPPData through a hand-built descriptor of ten optional elements.
 * childSerializers, the descriptor and the decode loop share one index order, 0 to 9, so adding or
 * moving an element means changing all three together with the GPPData constructor call. Decoding
 * gathers each element into a local and records which ones appeared in a bit mask, then passes the
 * mask and the values to GPPData's constructor. Encoding hands the whole object to GPPData's own
 * write$Self between beginStructure and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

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
import net.norrorel.cm_sdk_android_v3.GPPData

/**
 * Serializer for [GPPData]; every field is optional and nullable.
 */
object GPPDataSerializer : GeneratedSerializer<GPPData> {
    /**
     * Element names are the JSON keys, and their position is the index that decodeElementIndex
     * returns. This order therefore fixes both the childSerializers order and the when branches
     * below. All ten elements are optional, so a missing key is not an error here.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("net.norrorel.cm_sdk_android_v3.GPPData", this, 10).apply {
        addElement("applicableSections", isOptional = true)
        addElement("cmpDisplayStatus", isOptional = true)
        addElement("cmpId", isOptional = true)
        addElement("cmpStatus", isOptional = true)
        addElement("gppString", isOptional = true)
        addElement("gppVersion", isOptional = true)
        addElement("parsedSections", isOptional = true)
        addElement("sectionList", isOptional = true)
        addElement("signalStatus", isOptional = true)
        addElement("supportedAPIs", isOptional = true)
    }

    /**
     * Entries 0, 6, 7 and 9 reuse GPPData's own child serializers for the collection fields, while
     * the scalar entries are built here. Every entry is wrapped in nullable, so an explicit JSON
     * null is accepted for any element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val gppSerializers = GPPData.`$childSerializers`
        return arrayOf(
            (gppSerializers[0] as KSerializer<Any>).nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            (gppSerializers[6] as KSerializer<Any>).nullable,
            (gppSerializers[7] as KSerializer<Any>).nullable,
            String.serializer().nullable,
            (gppSerializers[9] as KSerializer<Any>).nullable
        )
    }

    override fun deserialize(decoder: Decoder): GPPData {
        val dec = decoder.beginStructure(descriptor)
        val gppSerializers = GPPData.`$childSerializers`
        // Each local starts at null, which is what an element absent from the input leaves behind.
        var applicableSections: List<Any?>? = null
        var cmpDisplayStatus: String? = null
        var cmpId: Int? = null
        var cmpStatus: String? = null
        var gppString: String? = null
        var gppVersion: String? = null
        var parsedSections: Map<String, Any?>? = null
        var sectionList: List<Any?>? = null
        var signalStatus: String? = null
        var supportedAPIs: List<Any?>? = null
        // Bit n is set when element n is read. For example, input holding only cmpId and gppString
        // gives 4 or 0x10 = 0x14.
        var flags = 0
        while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                DECODE_DONE -> break
                0 -> {
                    // Collection elements are cast to their concrete types and decoded with the
                    // same GPPData child serializer that childSerializers lists for this index.
                    // The value already held is passed to the decoder as the previous value.
                    applicableSections = dec.decodeNullableSerializableElement(descriptor, index, gppSerializers[index] as KSerializer<List<Any?>?>, applicableSections)
                    flags = flags or 1
                }
                1 -> {
                    cmpDisplayStatus = dec.decodeNullableSerializableElement(descriptor, index, String.serializer(), cmpDisplayStatus)
                    flags = flags or 2
                }
                2 -> {
                    cmpId = dec.decodeNullableSerializableElement(descriptor, index, Int.serializer(), cmpId)
                    flags = flags or 4
                }
                3 -> {
                    cmpStatus = dec.decodeNullableSerializableElement(descriptor, index, String.serializer(), cmpStatus)
                    flags = flags or 8
                }
                4 -> {
                    gppString = dec.decodeNullableSerializableElement(descriptor, index, String.serializer(), gppString)
                    flags = flags or 0x10
                }
                5 -> {
                    gppVersion = dec.decodeNullableSerializableElement(descriptor, index, String.serializer(), gppVersion)
                    flags = flags or 0x20
                }
                6 -> {
                    parsedSections = dec.decodeNullableSerializableElement(descriptor, index, gppSerializers[index] as KSerializer<Map<String, Any?>?>, parsedSections)
                    flags = flags or 0x40
                }
                7 -> {
                    sectionList = dec.decodeNullableSerializableElement(descriptor, index, gppSerializers[index] as KSerializer<List<Any?>?>, sectionList)
                    flags = flags or 0x80
                }
                8 -> {
                    signalStatus = dec.decodeNullableSerializableElement(descriptor, index, String.serializer(), signalStatus)
                    flags = flags or 0x100
                }
                9 -> {
                    supportedAPIs = dec.decodeNullableSerializableElement(descriptor, index, gppSerializers[index] as KSerializer<List<Any?>?>, supportedAPIs)
                    flags = flags or 0x200
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed only after DECODE_DONE, so the decoder has consumed the whole
        // object before GPPData is built.
        dec.endStructure(descriptor)
        // The presence mask goes first and a trailing null goes last, with the ten values in
        // descriptor order between them.
        return GPPData(
            flags,
            applicableSections,
            cmpDisplayStatus,
            cmpId,
            cmpStatus,
            gppString,
            gppVersion,
            parsedSections,
            sectionList,
            signalStatus,
            supportedAPIs,
            null
        )
    }

    /**
     * All field output is left to GPPData.write$Self, which must run inside this begin/end pair on
     * the same descriptor.
     */
    override fun serialize(encoder: Encoder, value: GPPData) {
        val enc = encoder.beginStructure(descriptor)
        GPPData.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
