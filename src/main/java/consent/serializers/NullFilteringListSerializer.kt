/*
 * Drops null entries from a JSON array before it is decoded as a list of strings, so ["a", null,
 * "b"] yields ["a", "b"].
 */
package consent.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Adapter used to remove null values from an array of strings.
 */
internal class NullFilteringListSerializer(serializer: KSerializer<List<String>>) : JsonTransformingSerializer<List<String>>(serializer) {
    /**
     * Only nulls directly inside an array are removed. Any other element, including a bare null,
     * passes unchanged to the list serializer.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement = when (element) {
        is JsonArray -> JsonArray(element.filter { it !is JsonNull })
        else -> element
    }

    companion object {
        val SERIALIZER = NullFilteringListSerializer(ListSerializer(String.serializer()))
    }
}
