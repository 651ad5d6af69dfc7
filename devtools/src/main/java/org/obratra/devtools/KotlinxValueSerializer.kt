package org.obratra.devtools

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * A [ValueSerializer] backed by a kotlinx.serialization [Json] instance.
 *
 * For a value whose class has a contextual serializer registered in the
 * [Json]'s serializers module, that serializer drives the conversion via
 * `encodeToJsonElement(serializer, value)`. Values with no registered
 * serializer, or whose serialization fails, fall back to a lossy string
 * representation.
 */
internal class KotlinxValueSerializer(private val json: Json) : ValueSerializer {
    @Suppress("UNCHECKED_CAST")
    override fun toJson(value: Any?): JsonElement {
        if (value == null) return JsonNull
        // The lookup uses the runtime class, and only contextual registrations count.
        val ser = json.serializersModule.getContextual(value::class)
        return if (ser != null) {
            // The cast lets the serializer accept the value as Any?. Any encoding failure falls
            // back to the string form instead of throwing.
            runCatching { json.encodeToJsonElement(ser as KSerializer<Any?>, value) }
                .getOrElse { ToStringValueSerializer.toJson(value) }
        } else {
            ToStringValueSerializer.toJson(value)
        }
    }
}
