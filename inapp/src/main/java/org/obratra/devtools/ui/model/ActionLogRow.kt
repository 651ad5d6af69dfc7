/*
 * Turns recorded actions into the action log's rows, naming a row's store only when it isn't the
 * current one.
 */
package org.obratra.devtools.ui.model

import kotlinx.serialization.json.JsonPrimitive

/** One row of the action log: the owning store, the action's id and type, and the text shown. */
data class ActionLogRow(val storeId: String, val actionId: Int, val type: String, val text: String)

/** The rows of one store's actions; rows of a store other than [currentStoreId] name their store. */
fun actionLogRows(state: InAppState, storeId: String, currentStoreId: String?): List<ActionLogRow> =
    state.actions.map { a ->
        val type = (a.action["type"] as? JsonPrimitive)?.content.orEmpty()
        val prefix = if (storeId == currentStoreId) "" else "$storeId "
        /**
         * For example, store cart, id 7, type Add gives "cart #7 Add" when the current store is
         * main and "#7 Add" when it is cart; a missing or non-primitive type gives an empty
         * string.
         */
        ActionLogRow(storeId, a.actionId, type, "$prefix#${a.actionId} $type")
    }

/** In merged mode every store's rows in dispatch order; otherwise the active store's rows. */
fun actionLogRows(state: StoreRegistryState, currentStoreId: String?): List<ActionLogRow> =
    if (state.merged) {
        state.mergedRows
    } else {
        state.resolveActive(currentStoreId)?.let { actionLogRows(it.state, it.ref.id, it.ref.id) }.orEmpty()
    }
