/*
 * Turns a JSON object, whose keys name consent types and whose values are status strings, into a
 * map from ConsentType to ConsentModeStatus. Decoding reads the raw JSON tree, so it works only
 * with a JSON decoder. Each entry is mapped on its own. An entry that matches no type, or whose
 * value can't be read, is dropped rather than failing the whole decode.
 */
package consent.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.norrorel.cm_sdk_android_v3.ConsentModeStatus
import net.norrorel.cm_sdk_android_v3.ConsentType

object ConsentModeMapSerializer : KSerializer<Map<ConsentType, ConsentModeStatus>> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ConsentModeMap")

    override fun deserialize(decoder: Decoder): Map<ConsentType, ConsentModeStatus> {
        val jsonDecoder =
                decoder as? JsonDecoder
                        ?: throw SerializationException("ConsentModeMapSerializer can only be used with JSON")

        val element = jsonDecoder.decodeJsonElement()
        val jsonObject = element as? JsonObject ?: throw SerializationException("Expected JSON object")

        // The pairs go through toMap, so if two keys resolve to the same type, the later entry in
        // the object wins.
        return jsonObject.jsonObject.mapNotNull { (key, value) ->
            try {
                // Keys match a consent type by name, ignoring case and underscores
                val type =
                        ConsentType.entries.firstOrNull {
                            // Underscores are stripped from both sides. A hypothetical entry named
                            // A_B would match "a_b", "AB" and "ab". If two entries collapse to the
                            // same text, firstOrNull picks the one declared first.
                            it.name.equals(key, ignoreCase = true) ||
                                    it.name.replace("_", "").equals(key.replace("_", ""), ignoreCase = true)
                        }

                if (type == null) return@mapNotNull null

                // jsonPrimitive throws when the value is an object or array, and the catch below
                // then drops the entry. A JSON null gives the content "null".
                val statusValue = value.jsonPrimitive.content
                // The comparison is case-insensitive, so "GRANTED" maps to GRANTED. Any other
                // text, such as "yes" or "null", maps to DENIED.
                val status =
                        when (statusValue.lowercase()) {
                            "granted" -> ConsentModeStatus.GRANTED
                            "denied" -> ConsentModeStatus.DENIED
                            else -> ConsentModeStatus.DENIED
                        }

                type to status
            } catch (e: Exception) {
                // Swallowing the exception keeps one malformed entry from discarding the rest of
                // the map.
                null
            }
        }.toMap()
    }

    override fun serialize(encoder: Encoder, value: Map<ConsentType, ConsentModeStatus>) {
        throw NotImplementedError("Serializing ConsentMode map is not implemented")
    }
}
