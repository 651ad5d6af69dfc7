/*
 * Defines how recorded values become JSON, plus a fallback that keeps only their text.
 */
package org.obratra.devtools

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Turns a state or an action into JSON for recording. */
interface ValueSerializer {
    fun toJson(value: Any?): JsonElement
}

/** The lossy fallback: a value's `toString()` as a JSON string, [JsonNull] for null. */
object ToStringValueSerializer : ValueSerializer {
    /**
     * A data class thus loses its structure, and its fields survive only inside one string.
     */
    override fun toJson(value: Any?): JsonElement = if (value == null) JsonNull else JsonPrimitive(value.toString())
}
