/*
 * Decodes a JSON array through NullFilteringListSerializer.SERIALIZER and checks that its null
 * elements are dropped while the other elements keep their order.
 */
package consent.serializers

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class NullFilteringListSerializerTest {
    @Test
    fun dropsJsonNulls() {
        val list = Json.decodeFromString(NullFilteringListSerializer.SERIALIZER, """["a", null, "b"]""")
        assertEquals(listOf("a", "b"), list)
    }
}
