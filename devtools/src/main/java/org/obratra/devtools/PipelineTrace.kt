package org.obratra.devtools

import kotlinx.serialization.Serializable

/**
 * The node outcomes recorded for one dispatch, in the order the nodes finished.
 */
@Serializable
public data class PipelineTrace(
    val actionId: Int,
    val nodes: List<PipelineNodeTrace>,
)
