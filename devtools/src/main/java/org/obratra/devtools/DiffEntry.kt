package org.obratra.devtools

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Field-level diff between two state snapshots, addressed by dot-joined [path]
 * (array indices included as numeric segments).
 *
 * [before]/[after] are null per operation:
 * - [DiffOp.ADDED]: [before] null, [after] set.
 * - [DiffOp.REMOVED]: [before] set, [after] null.
 * - [DiffOp.CHANGED]: both set (either may itself be a JSON `null`).
 */
@Serializable
public data class DiffEntry(
    val op: DiffOp,
    val path: String,
    val before: JsonElement?,
    val after: JsonElement?,
)
