/*
 * Wraps a raw string as metadata, exposing it unchanged as stringValue and as intValue when it
 * parses as an Int: "42" gives 42, "4.2" gives null. Equality and hashing compare rawValue only.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

@Serializable
public class StringValue(
    val rawValue: String
) : MetadataValue() {
    override val stringValue: String = rawValue
    override val intValue: Int? = rawValue.toIntOrNull()

    override fun toString(): String { return "StringValue(value=$rawValue)" }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringValue) return false
        return rawValue == other.rawValue
    }
    override fun hashCode(): Int { return rawValue.hashCode() }

    public companion object { }
}
