/*
 * Converts TCFSection to and from kotlinx.serialization formats through an 18-element descriptor
 * whose keys are capitalized names. Encoding hands element writing to the class's write$Self,
 * between beginStructure and endStructure. Decoding reads the number, string and boolean elements
 * with the primitive element decoders. It reads the five list elements through serializers from
 * TCFSection's $childSerializers. It records each index read in a bit mask and passes the mask and
 * the values to the constructor in index order.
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

import net.norrorel.cm_sdk_android_v3.TCFSection

@OptIn(InternalSerializationApi::class)
object TcfSectionSerializer : GeneratedSerializer<TCFSection> {
    /**
     * All 18 elements are optional, yet none is wrapped as nullable in childSerializers. An
     * element that is present must therefore hold a value of its type, while an absent one keeps
     * the local's starting value.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("net.norrorel.cm_sdk_android_v3.TCFSection", this, 18).apply {
        addElement("Version", true)
        addElement("ConsentLanguage", true)
        addElement("PublisherCC", true)
        addElement("IsServiceSpecific", true)
        addElement("VendorConsent", true)
        addElement("TcfPolicyVersion", true)
        addElement("CmpVersion", true)
        addElement("VendorLegitimateInterest", true)
        addElement("CmpId", true)
        addElement("SpecialFeatureOptIns", true)
        addElement("LastUpdated", true)
        addElement("Created", true)
        addElement("VendorListVersion", true)
        addElement("PurposeOneTreatment", true)
        addElement("ConsentScreen", true)
        addElement("PurposesLITransparency", true)
        addElement("PurposeConsent", true)
        addElement("UseNonStandardStacks", true)
    }

    /**
     * Entries 4, 7, 9, 15 and 16 come from TCFSection's own $childSerializers at the same index
     * and are the list elements; the rest are built-in serializers.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = TCFSection.`$childSerializers`
        return arrayOf(
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            Boolean.serializer(),
            childSerializers[4],
            Int.serializer(),
            Int.serializer(),
            childSerializers[7],
            Int.serializer(),
            childSerializers[9],
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Int.serializer(),
            childSerializers[15],
            childSerializers[16],
            Boolean.serializer(),
        )
    }

    override fun serialize(encoder: Encoder, value: TCFSection) {
        val compositeOutput = encoder.beginStructure(descriptor)
        TCFSection.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TCFSection {
        val dec = decoder.beginStructure(descriptor)
        val childSerializers = TCFSection.`$childSerializers`
        // bit mask of the elements that were read
        var seen = 0
        // Primitive locals start at 0 or false, and string and list locals start at null. These
        // starting values reach the constructor for any element the input leaves out, with that
        // element's mask bit clear.
        var version: Int = 0
        var cpc: String? = null
        var publisherCC: String? = null
        var serviceSpecific: Boolean = false
        var vendorConsent: List<*>? = null
        var gdpr: Int = 0
        var cmpVersion: Int = 0
        var vendorLegitime: List<*>? = null
        var cmpId: Int = 0
        var specOpt: List<*>? = null
        // created is declared before lastUpdated, and purposeOne before listVersion, which is the
        // reverse of their element indices. The decode switch and the constructor call both go by
        // index, not by this declaration order.
        var created: String? = null
        var lastUpdated: String? = null
        var purposeOne: Boolean = false
        var listVersion: Int = 0
        var consentScreen: Int = 0
        var purposesLI: List<*>? = null
        var consentPurpose: List<*>? = null
        var nonStandardStack: Boolean = false
        var value: Int
        loop@while (true) {
            value = dec.decodeElementIndex(descriptor)
            when(value) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // Index n sets bit 1 shl n in seen; reading only Version and CmpId gives seen =
                // 0x1 or 0x100 = 0x101.
                0 -> { version = dec.decodeIntElement(descriptor, 0); seen = seen or 0x1 }
                1 -> { cpc = dec.decodeStringElement(descriptor, 1); seen = seen or 0x2 }
                2 -> { publisherCC = dec.decodeStringElement(descriptor, 2); seen = seen or 0x4 }
                3 -> { serviceSpecific = dec.decodeBooleanElement(descriptor, 3); seen = seen or 0x8 }
                // The serializer from $childSerializers is typed loosely, so the decoded value is
                // cast to List<*>? to fit the local.
                4 -> { vendorConsent = dec.decodeSerializableElement(descriptor,4, childSerializers[4], vendorConsent) as List<*>?; seen = seen or 0x10 }
                5 -> { gdpr = dec.decodeIntElement(descriptor,5); seen = seen or 0x20 }
                6 -> { cmpVersion = dec.decodeIntElement(descriptor,6); seen = seen or 0x40 }
                7 -> { vendorLegitime = dec.decodeSerializableElement(descriptor,7, childSerializers[7],vendorLegitime) as List<*>?; seen = seen or 0x80 }
                8 -> { cmpId = dec.decodeIntElement(descriptor,8); seen = seen or 0x100 }
                9 -> { specOpt = dec.decodeSerializableElement(descriptor,9, childSerializers[9],specOpt) as List<*>?; seen = seen or 0x200 }
                10 -> { lastUpdated = dec.decodeStringElement(descriptor,10); seen = seen or 0x400 }
                11 -> { created = dec.decodeStringElement(descriptor,11); seen = seen or 0x800 }
                12 -> { listVersion = dec.decodeIntElement(descriptor,12); seen = seen or 0x1000 }
                13 -> { purposeOne = dec.decodeBooleanElement(descriptor,13); seen = seen or 0x2000 }
                14 -> { consentScreen = dec.decodeIntElement(descriptor,14); seen = seen or 0x4000 }
                15 -> { purposesLI = dec.decodeSerializableElement(descriptor,15, childSerializers[15],purposesLI) as List<*>?; seen = seen or 0x8000 }
                16 -> { consentPurpose =  dec.decodeSerializableElement(descriptor,16, childSerializers[16],consentPurpose) as List<*>?; seen = seen or 0x10000 }
                17 -> { nonStandardStack = dec.decodeBooleanElement(descriptor,17); seen = seen or 0x20000 }
                else -> throw UnknownFieldException(value)
            }
        }
        // Runs only after DECODE_DONE, so the whole object has been read before the result is
        // built.
        dec.endStructure(descriptor)

        // Arguments follow element index order, so LastUpdated comes before Created and
        // VendorListVersion before PurposeOneTreatment. The mask comes first and a trailing null
        // comes last.
        return TCFSection(seen, version, cpc, publisherCC, serviceSpecific, vendorConsent, gdpr, cmpVersion, vendorLegitime, cmpId, specOpt, lastUpdated, created ,listVersion, purposeOne, consentScreen, purposesLI,  consentPurpose, nonStandardStack, null)
    }
}
