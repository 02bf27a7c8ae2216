package consent.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull

/**
 * Adapter used to transform an incoming Id element to have a type.
 */
internal class IdJsonSerializer(serializer: KSerializer<Id>) : JsonTransformingSerializer<Id>(serializer) {
    /**
     * Wraps a bare id as {"type": ..., "value": ...} so the Id serializer can choose its variant
     * from "type". Objects, arrays, null, fractions and numbers outside Int range throw
     * SerializationException.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        // Wrap input in an object with a "type" and "value" field
        val typeName = when {
            element is JsonPrimitive && element.isString -> "string"  // raw string
            // A quoted "5" is caught by the string branch first, so it stays a string id. Only
            // unquoted integers become "int".
            element is JsonPrimitive && element.intOrNull != null -> "int"  // int
            else -> throw SerializationException("Invalid ID format")
        }
        return JsonObject(
            mapOf(
                "type" to JsonPrimitive(typeName),
                "value" to element
            )
        )
    }

    companion object {
        val SERIALIZER = IdJsonSerializer(Id.serializer())
    }
}
