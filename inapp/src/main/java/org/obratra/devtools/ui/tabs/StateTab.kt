/*
 * Shows the selected action's state as pretty-printed JSON in a scrolling monospace text, or a
 * prompt when there is no state.
 */
package org.obratra.devtools.ui.tabs

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * One prettyPrint Json instance, built once for the file and shared by every call.
 */
private val pretty = Json { prettyPrint = true }

/** The selected action's state as indented JSON. */
@Composable
fun StateTab(state: JsonElement?) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // the text.
    Text(
        state?.let { pretty.encodeToString(JsonElement.serializer(), it) } ?: "Select an action to see its state",
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        fontFamily = FontFamily.Monospace,
    )
}
