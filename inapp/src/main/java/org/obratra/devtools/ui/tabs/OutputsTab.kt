/*
 * Lists a session's outputs with switches and reports each tap as the output key with its new
 * value, which the caller applies.
 */
package org.obratra.devtools.ui.tabs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** A switch per output; a tap on its row turns it on or off. */
@Composable
fun OutputsTab(outputs: Map<String, Boolean>, onToggle: (String, Boolean) -> Unit) {
    LazyColumn {
        // An empty map shows one placeholder line.
        if (outputs.isEmpty()) item { Text("No outputs", Modifier.padding(12.dp)) }
        // Rows follow the map's iteration order.
        items(outputs.entries.toList()) { (key, enabled) ->
            Row(
                Modifier.fillMaxWidth()
                    .toggleable(enabled, role = Role.Switch) { onToggle(key, it) }
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(key, Modifier.weight(1f))
                // The switch has no handler of its own, so the row's toggleable takes the tap and
                // is read out as one switch.
                Switch(checked = enabled, onCheckedChange = null)
            }
        }
    }
}
