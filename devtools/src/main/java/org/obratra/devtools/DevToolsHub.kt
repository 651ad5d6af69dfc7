/*
 * Keeps every registered session in one observable list that UIs watch and search by id.
 */
package org.obratra.devtools

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Every session registered by a store built with [createDevToolsStore]. */
object DevToolsHub {
    private val sessions = MutableStateFlow<List<DevToolsSession>>(emptyList())

    val sessionsFlow: StateFlow<List<DevToolsSession>> = sessions.asStateFlow()

    fun session(id: String): DevToolsSession? = sessionsFlow.value.firstOrNull { it.id == id }

    /** A session with the id of one already registered takes its place. */
    internal fun register(session: DevToolsSession) {
        // A re-registered id loses its old entry and moves to the end of the list.
        sessions.update { list -> list.filter { it.id != session.id } + session }
    }
}
