/*
 * Holds one store's pipeline layout and its growing action list; [record] appends each action,
 * then passes it to each enabled sink in the map's order.
 */
package org.obratra.devtools

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * What DevTools recorded for one store: its pipeline, its actions and its outputs.
 * Every output starts enabled.
 */
class DevToolsSession internal constructor(
    val id: String,
    val name: String,
    val structure: PipelineStructure,
    private val sinks: Map<String, (RecordedAction) -> Unit>,
) {
    private val recorded = MutableStateFlow<List<RecordedAction>>(emptyList())
    private val enabled = sinks.keys.associateWith { true }.toMutableMap()

    /** The recorded actions, oldest first. */
    val actions: StateFlow<List<RecordedAction>> = recorded.asStateFlow()

    /** Each output's key and whether it is enabled. */
    val outputs: Map<String, Boolean> get() = enabled.toMap()

    fun setOutputEnabled(key: String, enabled: Boolean) {
        // Keys with no sink are ignored, so [outputs] keeps exactly the sinks' keys.
        if (key in sinks) this.enabled[key] = enabled
    }

    internal fun record(action: RecordedAction) {
        // A new list is built each time, so [actions] emits a new value per record.
        recorded.update { it + action }
        sinks.forEach { (key, sink) -> if (enabled[key] == true) sink(action) }
    }
}
