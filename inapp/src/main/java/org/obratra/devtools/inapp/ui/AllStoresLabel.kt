/*
 * Shows the fixed text "All stores" in the theme's RkTokens.inkOn colour.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.obratra.devtools.ui.theme.RkTokens

@Composable
fun AllStoresLabel() {
    Text("All stores", color = RkTokens.inkOn)
}
