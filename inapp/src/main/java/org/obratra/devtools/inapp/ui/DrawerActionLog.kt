/*
 * Shows the drawer's searchable action log. The caller owns the filter text and the selection;
 * this code only filters the rows, marks the selected one and reports edits and clicks.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import org.obratra.devtools.ui.model.ActionLogRow
import org.obratra.devtools.ui.theme.RkTokens

/** The filter field and the rows whose type contains it; a click selects a row. */
@Composable
fun DrawerActionLog(
    rows: List<ActionLogRow>,
    filter: String,
    onFilter: (String) -> Unit,
    selectedStoreId: String?,
    selectedActionId: Int?,
    onSelect: (String, Int) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // Edits go straight to onFilter, and the field shows only what the caller passes back as
        // filter.
        OutlinedTextField(
            value = filter,
            onValueChange = onFilter,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            label = { FilterActionsLabel() },
            singleLine = true,
        )
        LazyColumn {
            // Matches ignore case and can be any part of the type, so "add" keeps Add and AddItem,
            // and an empty filter keeps every row.
            items(rows.filter { it.type.contains(filter, ignoreCase = true) }) { row ->
                val selected = row.storeId == selectedStoreId && row.actionId == selectedActionId
                // A row counts as selected only when both its store id and its action id match,
                // and the selected row is tinted with a translucent accent.
                Text(
                    row.text,
                    Modifier.fillMaxWidth()
                        .background(if (selected) RkTokens.blueLight.copy(alpha = 0.3f) else Color.Transparent)
                        .clickable { onSelect(row.storeId, row.actionId) }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}
