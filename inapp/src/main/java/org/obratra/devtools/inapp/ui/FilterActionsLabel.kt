/*
 * Shows the fixed text "Filter actions" in Text's default colour.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun FilterActionsLabel() {
    Text("Filter actions")
}
