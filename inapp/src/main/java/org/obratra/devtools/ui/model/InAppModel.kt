/*
 * Mirrors one session into an InAppState flow. It copies the session's actions, traces and outputs
 * whenever the session records or outputs are toggled, while selection, tab and filter change only
 * through its own setters.
 */
package org.obratra.devtools.ui.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.obratra.devtools.DevToolsSession
import org.obratra.devtools.inapp.OutputsInvalidation
import org.obratra.devtools.ui.DevToolsTab

/** The inspector's state for one session, kept up to date in [scope] as the session records. */
class InAppModel(private val session: DevToolsSession, startTab: DevToolsTab, scope: CoroutineScope) {
    private val mutableState = MutableStateFlow(InAppState(activeTab = startTab, structure = session.structure))
    val state: StateFlow<InAppState> = mutableState.asStateFlow()

    init {
        // Filled once up front, so state has the actions before the coroutine first runs.
        sync()
        scope.launch { merge(session.actions, OutputsInvalidation.tick).collect { sync() } }
    }

    /**
     * Looks the id up in the session's current actions, so an unknown id clears the selection.
     */
    fun select(actionId: Int) = mutableState.update { s -> s.copy(selected = session.actions.value.firstOrNull { it.actionId == actionId }) }

    fun setTab(tab: DevToolsTab) = mutableState.update { it.copy(activeTab = tab) }

    fun setFilter(text: String) = mutableState.update { it.copy(filter = text) }

    private fun sync() = mutableState.update { s ->
        val actions = session.actions.value
        s.copy(actions = actions, tracesById = actions.associate { it.actionId to it.trace }, outputs = session.outputs)
    }
}
