package org.obratra.devtools

import kotlinx.serialization.Serializable

/**
 * The full pipeline as a serializable list of its nodes.
 */
@Serializable
public data class PipelineStructure(
    val nodes: List<PipelineNode>,
)
