package org.obratra.devtools

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * One dispatch as a session records it: the action's JSON (always with `type`), the state after
 * it, the field diff from the state before it, and its pipeline trace.
 */
data class RecordedAction(
    val actionId: Int,
    val action: JsonObject,
    val state: JsonElement,
    val diff: List<DiffEntry>,
    val trace: PipelineTrace,
)
