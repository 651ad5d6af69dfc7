/*
 * Holds one process-wide Compose state flag that ReduxDevTools open() and close() set, so
 * composables reading it recompose.
 */
package org.obratra.devtools.inapp

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object DrawerState {
    var open: Boolean by mutableStateOf(false)
}
