/*
 * Lists a diff as text lines, one per entry.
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
import org.obratra.devtools.DiffEntry

/** One line per changed field: op, path, then before → after ("–" where a side is absent). */
@Composable
fun DiffTab(diff: List<DiffEntry>) {
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        // An empty diff shows a single placeholder line.
        if (diff.isEmpty()) item { Text("No changes") }
        // For example, CHANGED count: 0 → 2, or ADDED log.0: – → "Add", since a JSON string prints
        // with its quotes.
        items(diff) { e ->
            Text("${e.op} ${e.path}: ${e.before ?: "–"} → ${e.after ?: "–"}", fontFamily = FontFamily.Monospace)
        }
    }
}
