package org.obratra.devtools

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Computes a field-level diff between two JSON states, addressed by dot-joined
 * path (array indices as numeric segments).
 *
 * Objects are compared key by key; arrays are compared index by index. Values
 * of different JSON kinds (or any non-container value that differs) are
 * reported as a single [DiffOp.CHANGED] at that position. There is no
 * move/reorder matching for arrays and no deep-equal shortcut beyond leaf
 * equality.
 */
internal fun diffJson(before: JsonElement, after: JsonElement): List<DiffEntry> =
    ArrayList<DiffEntry>().also { out -> diffInto(before, after, "", out) }

/**
 * Arrays become index-keyed maps so objects and arrays share one walk; [x, y] becomes {"0": x,
 * "1": y}.
 */
private fun JsonElement.childrenOrNull(): Map<String, JsonElement>? = when (this) {
    is JsonObject -> this
    is JsonArray -> mapIndexed { i, v -> i.toString() to v }.toMap()
    else -> null
}

/**
 * The root prefix is empty, so a top-level key has no leading dot; join("a", "0") gives "a.0".
 */
private fun join(prefix: String, key: String): String =
    if (prefix.isEmpty()) key else "$prefix.$key"

private fun diffInto(before: JsonElement, after: JsonElement, prefix: String, out: MutableList<DiffEntry>) {
    val bChildren = before.childrenOrNull()
    val aChildren = after.childrenOrNull()
    if (bChildren != null && aChildren != null && (before is JsonArray) == (after is JsonArray)) {
        for ((key, bv) in bChildren) {
            val p = join(prefix, key)
            val av = aChildren[key]
            // A JSON null child is a JsonNull element, not Kotlin null, so this branch is taken
            // only when the key is absent.
            if (av == null) {
                out.add(DiffEntry(DiffOp.REMOVED, p, before = bv, after = null))
            } else {
                diffInto(bv, av, p, out)
            }
        }
        // Additions come after all removals and changes, in the order of the after state's keys.
        for ((key, av) in aChildren) {
            if (!bChildren.containsKey(key)) {
                out.add(DiffEntry(DiffOp.ADDED, join(prefix, key), before = null, after = av))
            }
        }
        // Return here so a container is never also reported whole as CHANGED.
        return
    }
    if (before != after) {
        // Leaf change, scalar vs. container, container-kind mismatch,
        // or a JSON null on either side — reported whole at this path.
        out.add(DiffEntry(DiffOp.CHANGED, prefix, before = before, after = after))
    }
}
