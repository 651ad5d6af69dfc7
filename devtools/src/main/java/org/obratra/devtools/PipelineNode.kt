/*
 * Describes one pipeline node, serializable, by its id, label and kind.
 */
package org.obratra.devtools

import kotlinx.serialization.Serializable

@Serializable
data class PipelineNode(
    val id: String,
    val label: String,
    val kind: PipelineNodeKind,
)
