/*
 * Defines a serializable string identifier. Its text and integer forms default from the raw value,
 * for example "12" gives 12 and "a1" gives null. Equality and hashing use only the raw value.
 */
package consent.serializers

import kotlinx.serialization.Serializable

@Serializable(with = StringIdSerializer::class)
class StringId(
    val value: String,
    override val stringValue: String = value,
    val intValue: Int? = value.toIntOrNull(),
) : Id() {
    // Identity depends on the raw value only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringId) return false
        return value == other.value
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "StringId(value=$value)"

    companion object
}
