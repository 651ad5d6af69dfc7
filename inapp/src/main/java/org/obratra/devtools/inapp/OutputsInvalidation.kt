/*
 * Keeps a process-wide counter; each bump() increments it atomically with update, so collectors
 * get a new value.
 */
package org.obratra.devtools.inapp

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object OutputsInvalidation {
    val tick = MutableStateFlow(0)
    fun bump() = tick.update { it + 1 }
}
