/*
 * Implements a one-argument function whose behaviour is fixed at construction by kind, so one
 * class can stand in for many different lambdas. Each branch casts the argument to the type it
 * needs, then returns a constant, converts the value, forwards it to a library call, or fills a
 * descriptor builder. Kinds 0 to 3 ignore the argument and return null. Any kind above 19 goes to
 * the preference-entry formatter.
 */
package app.bridge

import android.content.Context
import app.coroutines.DispatcherElement
import app.coroutines.ExecutorElement
import app.descriptors.DescriptorBuilder
import app.json.JsonConfigBuilder
import app.json.JsonValue
import app.json.LazyDescriptor
import app.preferences.PreferenceKey
import app.providers.ProviderDispatch
import app.quoting.StringQuoting
import app.storage.FileLocation
import app.text.StringConcat
import io.sentry.Integration
import io.sentry.flutter.SentryFlutterPlugin
import java.io.File
import net.norrorel.cm_sdk_android_v3.CMPConsentModel
import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.CMPUrlBuilder
import net.norrorel.cm_sdk_android_v3.WebViewManager

/** Single-argument callbacks selected by [kind]. */
class FunctionDispatch(
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> null

            1 -> null

            2 -> null

            3 -> null

            // Returns true only for a null argument.
            4 ->
                value === null

            // as? yields null instead of throwing when the value is of another type.
            5 ->
                value as? DispatcherElement

            6 ->
                value as? ExecutorElement

            // Returns 1000 as a Long, whatever the argument.
            7 ->
                1_000L

            // The cast only checks the type; nothing is added to the builder.
            8 -> {
                value as DescriptorBuilder
                Unit
            }

            9 -> {
                value as DescriptorBuilder
                Unit
            }

            // Adds five named elements in this order, each with a LazyDescriptor over
            // ProviderDispatch kinds 5 through 9.
            10 -> {
                val builder = value as DescriptorBuilder
                DescriptorBuilder.addElement(builder, "JsonPrimitive", LazyDescriptor(ProviderDispatch(5)))
                DescriptorBuilder.addElement(builder, "JsonNull", LazyDescriptor(ProviderDispatch(6)))
                DescriptorBuilder.addElement(builder, "JsonLiteral", LazyDescriptor(ProviderDispatch(7)))
                DescriptorBuilder.addElement(builder, "JsonObject", LazyDescriptor(ProviderDispatch(8)))
                DescriptorBuilder.addElement(builder, "JsonArray", LazyDescriptor(ProviderDispatch(9)))
                Unit
            }

            // Renders one object member as the quoted key, then ':', then the element's toString.
            11 -> {
                val entry = value as Map.Entry<*, *>
                val key = entry.key as String
                val element = entry.value as JsonValue
                buildString {
                    StringQuoting.appendQuoted(key, this)
                    append(':')
                    append(element)
                }
            }

            12 -> {
                val integration = value as Integration
                SentryFlutterPlugin.Companion.a(
                    integration,
                )
            }

            // canonicalFile resolves symbolic links and . or .. segments and can throw
            // IOException; FileLocation gets the resolved absolute path.
            13 -> {
                val file = value as File
                val absolutePath = file.canonicalFile.absolutePath
                FileLocation(absolutePath)
            }

            14 -> {
                val sequence = value as CharSequence
                sequence.toString()
            }

            15 -> {
                val builder = value as JsonConfigBuilder
                CMPConsentModel.a(builder)
            }

            16 -> {
                // A null argument fails this cast, so only true or false reach CMPManager.
                val isConsentNecessary = value as Boolean
                CMPManager.j(isConsentNecessary)
            }

            17 -> {
                val pair = value as Pair<*, *>
                CMPUrlBuilder.a(pair)
            }

            18 -> {
                val builder = value as JsonConfigBuilder
                WebViewManager.b(builder)
            }

            19 -> {
                // The Context is required by the cast but not used; the result is always an empty
                // list.
                value as Context
                emptyList<Any>()
            }

            // Formats one preference entry; byte arrays are rendered element by element.
            else -> {
                // Every kind outside 0 to 19 lands here. The key must be a PreferenceKey, and the
                // text has the form "  count = 3" for key name count and value 3.
                val entry = value as Map.Entry<*, *>
                val entryValue = entry.value
                val valueString =
                    if (entryValue is ByteArray) {
                        // Byte arrays go through p_2.w because an array's toString shows only its
                        // type and identity hash, not its contents.
                        kotlin.collections.p_2.w(56, entryValue)
                    } else {
                        // A null value prints as the text null instead of throwing.
                        entry.value.toString()
                    }
                StringConcat.appendAll(StringBuilder("  "), (entry.key as PreferenceKey).name, " = ", valueString)
            }
        }
}
