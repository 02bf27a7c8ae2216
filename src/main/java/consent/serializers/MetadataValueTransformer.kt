/*
 * Rewrites a bare JSON metadata value into an object with "type" and "value" keys before
 * MetadataValue's serializer decodes it. Numbers, including fractional ones, are tagged "int" and
 * truncated to Int, while everything else is tagged "string". Any exception while rewriting yields
 * an empty string value instead.
 */
package consent.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull
import net.norrorel.cm_sdk_android_v3.MetadataValue

/**
 * Adapter used to transform a metadata value's json to have an explicit type.
 */
internal class MetadataValueTransformer(serializer: KSerializer<MetadataValue>) : JsonTransformingSerializer<MetadataValue>(serializer) {
    override fun transformDeserialize(element: JsonElement): JsonElement = try {
        // Wrap input in an object with a "type" and "value" field
        val typeName = when {
            // A quoted "42" stays a string, because isString is checked first.
            element is JsonPrimitive && element.isString -> "string"
            element is JsonPrimitive && element.intOrNull != null -> "int"
            // Non-integer numbers such as 3.7 or 1e3 are also tagged "int".
            element is JsonPrimitive && element.content.toDoubleOrNull() != null -> "int"
            else -> "string"
        }
        val unwrapped = when {
            // Fractions truncate toward zero, so 3.7 becomes 3, and values beyond Int range clamp
            // to Int.MAX_VALUE or Int.MIN_VALUE.
            element is JsonPrimitive && !element.isString && element.content.toDoubleOrNull() != null -> JsonPrimitive(element.content.toDouble().toInt())
            // JsonNull fails every numeric test above, so it is tagged "string" and its value
            // becomes the empty string.
            element is JsonNull -> JsonPrimitive("")
            else -> element
        }
        JsonObject(
            mapOf(
                "type" to JsonPrimitive(typeName),
                "value" to unwrapped,
            )
        )
    } catch (e : Exception) {
        // Only errors inside this transform are caught; decoding the rewritten object can still
        // fail.
        JsonObject(mapOf("type" to JsonPrimitive("string"), "value" to JsonPrimitive("")))
    }

    companion object {
        val SERIALIZER = MetadataValueTransformer(MetadataValue.serializer())
    }
}
