/*
 * Tracks every session in the hub as a StoreEntry holding that session's InAppState, along with
 * which store the inspector shows. One InAppModel per session is created on demand and cached, and
 * whenever the hub's list or any model's state changes, every entry is rebuilt from the hub.
 */
package org.obratra.devtools.ui.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.obratra.devtools.DevToolsHub
import org.obratra.devtools.DevToolsSession
import org.obratra.devtools.ui.DevToolsTab

data class StoreRef(val id: String, val name: String)

data class StoreEntry(val ref: StoreRef, val state: InAppState)

/**
 * mergedRows always prefixes the store, and sorting by the shared action id gives dispatch order
 * across stores; resolveActive ignores selectedIds while merged.
 */
data class StoreRegistryState(
    val stores: List<StoreEntry> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val merged: Boolean = false,
) {
    /** Every store's rows, in dispatch order; built once per state, on first use. */
    val mergedRows: List<ActionLogRow> by lazy { stores.flatMap { actionLogRows(it.state, it.ref.id, null) }.sortedBy { it.actionId } }

    /** A focused store first, then [preferredId], then the first store; null with no stores. */
    fun resolveActive(preferredId: String?): StoreEntry? =
        stores.firstOrNull { !merged && it.ref.id in selectedIds }
            ?: stores.firstOrNull { it.ref.id == preferredId }
            ?: stores.firstOrNull()
}

/** One [InAppModel] per session in [DevToolsHub], and which of them the inspector shows. */
class StoreRegistryModel(private val startTab: DevToolsTab, private val scope: CoroutineScope) {
    /**
     * Keyed by session instance, so a session re-registered under the same id gets a new model.
     */
    private val models = mutableMapOf<DevToolsSession, InAppModel>()
    private val mutableState = MutableStateFlow(StoreRegistryState())
    val state: StateFlow<StoreRegistryState> = mutableState.asStateFlow()

    init {
        refresh()
        scope.launch {
            // collectLatest drops the old subscription when the list changes; each model's
            // StateFlow emits its current value at once, so refresh runs as soon as a non-empty
            // list is subscribed.
            DevToolsHub.sessionsFlow.collectLatest { sessions ->
                merge(*sessions.map { model(it).state }.toTypedArray()).collect { refresh() }
            }
        }
    }

    fun modelFor(id: String): InAppModel? = DevToolsHub.session(id)?.let(::model)

    fun refresh() = mutableState.update { s ->
        s.copy(stores = DevToolsHub.sessionsFlow.value.map { StoreEntry(StoreRef(it.id, it.name), model(it).state.value) })
    }

    fun selectAll() = mutableState.update { s -> s.copy(selectedIds = s.stores.map { it.ref.id }.toSet(), merged = true) }

    fun focus(id: String) = mutableState.update { it.copy(selectedIds = setOf(id), merged = false) }

    private fun model(session: DevToolsSession) = models.getOrPut(session) { InAppModel(session, startTab, scope) }
}
