/*
 * Lists every node of the pipeline structure in a lazy column as one monospace line each. When a
 * trace is given, it appends the selected action's outcome for that node. Trace outcomes are
 * matched to nodes by id, so a node with no outcome in the trace shows only its kind and label.
 */
package org.obratra.devtools.ui.tabs

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import org.obratra.devtools.PipelineStructure
import org.obratra.devtools.PipelineTrace

/** Each node of the pipeline, with its outcome for the selected action when [trace] has one. */
@Composable
fun PipelineTab(structure: PipelineStructure, trace: PipelineTrace?) {
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        items(structure.nodes) { node ->
            val outcome = trace?.nodes?.firstOrNull { it.nodeId == node.id }
            // Nanoseconds are divided by 1000.0 and printed to one decimal, so 2500 ns shows as
            // "2.5 µs". With no outcome, orEmpty leaves no suffix at all.
            val detail = outcome?.run {
                " · %.1f µs · %s · %s".format(
                    durationNanos / 1000.0,
                    if (forwarded) "forwarded" else "stopped",
                    if (changed) "changed" else "unchanged",
                )
            }.orEmpty()
            Text("${node.kind} ${node.label}$detail", fontFamily = FontFamily.Monospace)
        }
    }
}
