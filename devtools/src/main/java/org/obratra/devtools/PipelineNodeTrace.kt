package org.obratra.devtools

import kotlinx.serialization.Serializable

/**
 * Outcome of one node within one dispatch.
 *
 * @property nodeId the node's id.
 * @property durationNanos this node's elapsed time for this dispatch, in nanoseconds.
 * @property forwarded `true` if the action was forwarded past this node.
 * @property changed `true` if this node changed the state.
 */
@Serializable
public data class PipelineNodeTrace(
    val nodeId: String,
    val durationNanos: Long,
    val forwarded: Boolean,
    val changed: Boolean,
)
