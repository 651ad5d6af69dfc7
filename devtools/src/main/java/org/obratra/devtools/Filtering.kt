package org.obratra.devtools

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Returns true if the action's simple name passes the name-based filters (deny wins). */
internal fun shouldSend(action: Any, denylist: List<Regex>, allowlist: List<Regex>): Boolean {
    val name = action::class.simpleName ?: action.toString()
    // containsMatchIn matches anywhere in the name, so a pattern like "Load" also denies
    // "LoadDone".
    val denied = denylist.any { it.containsMatchIn(name) }
    // An empty allowlist admits every name, while a non-empty one admits only names it matches;
    // the denylist is checked either way.
    val allowed = if (allowlist.isNotEmpty()) allowlist.any { it.containsMatchIn(name) } else true
    return !denied && allowed
}

/** JSON for an action, always carrying a `type` discriminator (the class simple name). */
internal fun ValueSerializer.toActionJson(action: Any): JsonObject {
    val fallback = action::class.simpleName ?: action.toString()
    val json = toJson(action)
    return when (json) {
        is JsonObject -> {
            val t = json["type"]
            // The payload is kept only when it already has a non-empty string `type`. Any other
            // `type`, such as a number or "", is replaced by the class name.
            if (t is JsonPrimitive && t.isString && t.content.isNotEmpty()) {
                json
            } else {
                JsonObject(buildMap {
                    // `type` is inserted first so it leads the rebuilt object's key order.
                    put("type", JsonPrimitive(fallback))
                    json.forEach { (k, v) -> if (k != "type") put(k, v) }
                })
            }
        }
        // A null encoding still yields an object, holding just `type`.
        JsonNull -> JsonObject(mapOf("type" to JsonPrimitive(fallback)))
        else -> JsonObject(mapOf("type" to JsonPrimitive(fallback), "value" to json))
    }
}
