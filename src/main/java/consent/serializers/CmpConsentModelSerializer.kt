/*
 * Converts CMPConsentModel to and from any kotlinx.serialization format through a 29-element
 * descriptor, the matching child serializers, an encode routine and a decode routine. Encoding
 * opens a structure for the descriptor and hands all element writing to the model's own
 * write$Self, so the element order used there has to match the descriptor. Decoding walks element
 * indices until the format reports it is done. It keeps each value in a local, records every index
 * it read in a bit mask, and passes the mask and the values to the model's constructor. Every
 * element is optional and nullable, and the loop accepts elements in any order and any subset of
 * them.
 */
package consent.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import net.norrorel.cm_sdk_android_v3.CMPConsentModel
import net.norrorel.cm_sdk_android_v3.CmpMetadata
import net.norrorel.cm_sdk_android_v3.ConsentModeMap
import net.norrorel.cm_sdk_android_v3.GPPData
import net.norrorel.cm_sdk_android_v3.Purpose
import net.norrorel.cm_sdk_android_v3.Vendor

@OptIn(InternalSerializationApi::class)
object CmpConsentModelSerializer : GeneratedSerializer<CMPConsentModel> {
    /**
     * Each name is the serial key that is read and written. Its position is the index used in
     * childSerializers, in write$Self, in the decode switch and for the mask bit. The count
     * argument, 29, must equal the number of addElement calls. The true flag marks every element
     * optional, so a format may leave any of them out.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("net.norrorel.cm_sdk_android_v3.CMPConsentModel", this, 29).apply {
        addElement("cmpString", true)
        addElement("addtlConsent", true)
        addElement("consentstring", true)
        addElement("gdprApplies", true)
        addElement("googleVendorConsents", true)
        addElement("hasGlobalScope", true)
        addElement("publisherCC", true)
        addElement("regulation", true)
        addElement("regulationKey", true)
        addElement("tcfcompliant", true)
        addElement("tcfversion", true)
        addElement("lastButtonEvent", true)
        addElement("tcfcaversion", true)
        addElement("gppversions", true)
        addElement("uspstring", true)
        addElement("vendorsList", true)
        addElement("purposesList", true)
        addElement("purposeLI", true)
        addElement("vendorLI", true)
        addElement("vendorConsents", true)
        addElement("purposeConsents", true)
        addElement("metadata", true)
        addElement("userChoiceExists", true)
        addElement("purModeActive", true)
        addElement("purModeLoggedIn", true)
        addElement("purModeLogic", true)
        addElement("consentExists", true)
        addElement("consentmode", true)
        addElement("gppdata", true)
    }

    /**
     * Returns one serializer per element, in descriptor order. Built-in types use the standard
     * serializers. The collection elements at 4, 13 and 15 to 21 reuse the entries of the model's
     * $childSerializers array at the same index. Every entry is wrapped with nullable because each
     * property may hold null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The entries of this array are cast to KSerializer<Any> below so that the nullable
        // extension, which needs a non-null type argument, can be applied to them.
        val childSerializers = CMPConsentModel.`$childSerializers`
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            (childSerializers[4] as KSerializer<Any>).nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            (childSerializers[13] as KSerializer<Any>).nullable,
            String.serializer().nullable,
            (childSerializers[15] as KSerializer<Any>).nullable,
            (childSerializers[16] as KSerializer<Any>).nullable,
            (childSerializers[17] as KSerializer<Any>).nullable,
            (childSerializers[18] as KSerializer<Any>).nullable,
            (childSerializers[19] as KSerializer<Any>).nullable,
            (childSerializers[20] as KSerializer<Any>).nullable,
            (childSerializers[21] as KSerializer<Any>).nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            Int.serializer().nullable,
            Boolean.serializer().nullable,
            ConsentModeMapSerializer.nullable,
            GPPDataSerializer.nullable,
        )
    }

    /**
     * Opens the structure, lets write$Self emit the elements, then closes it; endStructure must
     * follow so that formats such as JSON can close the object.
     */
    override fun serialize(encoder: Encoder, value: CMPConsentModel) {
        val compositeOutput = encoder.beginStructure(descriptor)
        CMPConsentModel.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    /**
     * Decodes one CMPConsentModel from whatever format the decoder reads, and throws
     * UnknownFieldException for any index outside 0 to 28.
     */
    override fun deserialize(decoder: Decoder): CMPConsentModel {
        val dec = decoder.beginStructure(descriptor)
        // This is the same array that childSerializers draws from. Here the entries are passed
        // unwrapped because decodeNullableSerializableElement deals with a null value itself
        // before it delegates to them.
        val childSerializers = CMPConsentModel.`$childSerializers`
        //cmpString, addtlConsent, consentString, gdprApplies, googleVendorConsents, hasGlobalScope, publisherCC, regulation,
        // regulationKey, tcfCompliant, tcfVersion, lastButtonEvent, tcfcaVersion, gppVersions, uspString,
        // vendorsList, purposesList, purposeLI, vendorLI, vendorConsents, purposeConsents, metadata,
        // userChoiceExists, purModeActive, purModeLoggedIn, purModeLogic, consentExists, consentmode, gppData

        // bit mask of the elements that were read
        var seen = 0
        // Each local starts as null and stays null when its element is absent, which is also what
        // an explicit null decodes to; only the seen mask tells these two cases apart.
        var cmpString : String? = null
        var addtlConsent : String? = null
        var consentString : String? = null
        var gdprApplies : Boolean? = null
        var googleVendorConsents : Map<String, Boolean?>? = null
        var hasGlobalScope : Boolean? = null
        var publisherCC : String? = null
        var regulation : Int? = null
        var regulationKey : String? = null
        var tcfCompliant : Boolean? = null
        var tcfVersion : Int? = null
        var lastButtonEvent : Int? = null
        var tcfCaVersion : Int? = null
        var gppVersions : List<Int?>? = null
        var uspString : String? = null
        var vendorsList : List<Vendor>? = null
        var purposesList : List<Purpose>? = null
        var purposeLI : Map<String, Boolean?>? = null
        var vendorLI : Map<String, Boolean?>? = null
        var vendorConsents : Map<String, Boolean?>? = null
        var purposeConsents : Map<String, Boolean?>? = null
        var metadata : List<CmpMetadata?>? = null
        var userChoiceExists : Boolean? = null
        var purModeActive : Boolean? = null
        var purModeLoggedIn : Boolean? = null
        var purModeLogic : Int? = null
        var consentExists : Boolean? = null
        var consentmode : ConsentModeMap? = null
        var gppData : GPPData? = null

        var value: Int

        loop@while (true) {
            // The loop never assumes an order: each pass handles whichever index the format
            // reports next, until it reports DECODE_DONE.
            value = dec.decodeElementIndex(descriptor)
            when(value) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // Index n sets bit 1 shl n in seen. For example, an input holding only cmpString
                // and gdprApplies ends with seen = 0x1 or 0x8 = 0x9. The bit is set even when the
                // decoded value is null.
                0 -> { cmpString = dec.decodeNullableSerializableElement(descriptor, 0, String.serializer(),cmpString); seen = seen or 0x1 }
                1 -> { addtlConsent = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer(),addtlConsent); seen = seen or 0x2 }
                2 -> { consentString = dec.decodeNullableSerializableElement(descriptor, 2, String.serializer(),consentString); seen = seen or 0x4 }
                3 -> { gdprApplies = dec.decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(),gdprApplies); seen = seen or 0x8 }
                // Serializers taken from $childSerializers are typed loosely, so the result is
                // cast back to the property's type before it is stored.
                4 -> { googleVendorConsents = dec.decodeNullableSerializableElement(descriptor, 4, childSerializers[4],googleVendorConsents) as Map<String, Boolean?>?; seen = seen or 0x10 }
                5 -> { hasGlobalScope = dec.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(),hasGlobalScope); seen = seen or 0x20 }
                6 -> { publisherCC = dec.decodeNullableSerializableElement(descriptor, 6, String.serializer(),publisherCC); seen = seen or 0x40 }
                7 -> { regulation = dec.decodeNullableSerializableElement(descriptor, 7, Int.serializer(),regulation); seen = seen or 0x80 }
                8 -> { regulationKey = dec.decodeNullableSerializableElement(descriptor, 8, String.serializer(),regulationKey); seen = seen or 0x100 }
                9 -> { tcfCompliant = dec.decodeNullableSerializableElement(descriptor, 9, Boolean.serializer(),tcfCompliant); seen = seen or 0x200 }
                10 -> { tcfVersion = dec.decodeNullableSerializableElement(descriptor, 10, Int.serializer(),tcfVersion); seen = seen or 0x400 }
                11 -> { lastButtonEvent = dec.decodeNullableSerializableElement(descriptor, 11, Int.serializer(),lastButtonEvent); seen = seen or 0x800 }
                12 -> { tcfCaVersion= dec.decodeNullableSerializableElement(descriptor, 12, Int.serializer(),tcfCaVersion); seen = seen or 0x1000 }
                13 -> { gppVersions = dec.decodeNullableSerializableElement(descriptor, 13, childSerializers[13],gppVersions) as List<Int?>?; seen = seen or 0x2000 }
                14 -> { uspString = dec.decodeNullableSerializableElement(descriptor, 14, String.serializer(),uspString); seen = seen or 0x4000 }
                15 -> { vendorsList = dec.decodeNullableSerializableElement(descriptor, 15, childSerializers[15],vendorsList) as List<Vendor>?; seen = seen or 0x8000 }
                16 -> { purposesList= dec.decodeNullableSerializableElement(descriptor, 16,childSerializers[16],purposesList) as List<Purpose>?; seen = seen or 0x10000 }
                17 -> { purposeLI = dec.decodeNullableSerializableElement(descriptor, 17, childSerializers[17],purposeLI) as Map<String, Boolean?>?; seen = seen or 0x20000 }
                18 -> { vendorLI = dec.decodeNullableSerializableElement(descriptor, 18, childSerializers[18],vendorLI) as Map<String, Boolean?>?; seen = seen or 0x40000 }
                19 -> { vendorConsents = dec.decodeNullableSerializableElement(descriptor, 19, childSerializers[19],vendorConsents) as Map<String, Boolean?>?; seen = seen or 0x80000 }
                20 -> { purposeConsents = dec.decodeNullableSerializableElement(descriptor, 20, childSerializers[20],purposeConsents) as Map<String, Boolean?>?; seen = seen or 0x100000 }
                21 -> { metadata = dec.decodeNullableSerializableElement(descriptor, 21, childSerializers[21],metadata) as List<CmpMetadata?>?; seen = seen or 0x200000 }
                22 -> { userChoiceExists= dec.decodeNullableSerializableElement(descriptor, 22, Boolean.serializer(),userChoiceExists); seen = seen or 0x400000 }
                23 -> { purModeActive = dec.decodeNullableSerializableElement(descriptor, 23, Boolean.serializer(),purModeActive); seen = seen or 0x800000 }
                24 -> { purModeLoggedIn = dec.decodeNullableSerializableElement(descriptor, 24, Boolean.serializer(),purModeLoggedIn); seen = seen or 0x1000000 }
                25 -> { purModeLogic = dec.decodeNullableSerializableElement(descriptor, 25, Int.serializer(),purModeLogic); seen = seen or 0x2000000 }
                26 -> { consentExists = dec.decodeNullableSerializableElement(descriptor, 26, Boolean.serializer(),consentExists); seen = seen or 0x4000000 }
                // The consent mode and GPP data elements use ConsentModeMapSerializer and
                // GPPDataSerializer directly instead of entries from $childSerializers, matching
                // childSerializers above.
                27 -> { consentmode = dec.decodeNullableSerializableElement(descriptor, 27, ConsentModeMapSerializer, consentmode); seen = seen or 0x8000000 }
                // Index 28 sets the highest bit in use, 0x10000000, so all 29 elements fit in the
                // Int mask.
                28 -> { gppData= dec.decodeNullableSerializableElement(descriptor, 28, GPPDataSerializer, gppData); seen = seen or 0x10000000 }
                else -> throw UnknownFieldException(value)
            }
        }

        // Runs only after DECODE_DONE, so the decoder has finished the whole object before the
        // model is built.
        dec.endStructure(descriptor)
        // Arguments follow descriptor index order, with the mask first and a trailing null after
        // the last element. The mask is the only way the constructor can learn which elements were
        // absent rather than decoded as null.
        return CMPConsentModel(
            seen,
            cmpString,
            addtlConsent,
            consentString,
            gdprApplies,
            googleVendorConsents,
            hasGlobalScope,
            publisherCC,
            regulation,
            regulationKey,
            tcfCompliant,
            tcfVersion,
            lastButtonEvent,
            tcfCaVersion,
            gppVersions,
            uspString,
            vendorsList,
            purposesList,
            purposeLI,
            vendorLI,
            vendorConsents,
            purposeConsents,
            metadata,
            userChoiceExists,
            purModeActive,
            purModeLoggedIn,
            purModeLogic,
            consentExists,
            consentmode,
            gppData,
            null,
        )
    }
}
