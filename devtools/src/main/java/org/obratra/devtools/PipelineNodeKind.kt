/*
 * Lists the four kinds a serializable pipeline node can have.
 */
package org.obratra.devtools

import kotlinx.serialization.Serializable

@Serializable
enum class PipelineNodeKind { ENTRY, MIDDLEWARE, REDUCER, SLICE }
