package org.obratra.devtools.ui.model

import org.obratra.devtools.PipelineStructure
import org.obratra.devtools.PipelineTrace
import org.obratra.devtools.RecordedAction
import org.obratra.devtools.ui.DevToolsTab

/** What the inspector shows for one session. */
data class InAppState(
    val actions: List<RecordedAction> = emptyList(),
    val selected: RecordedAction? = null,
    val activeTab: DevToolsTab = DevToolsTab.ACTIONS,
    val filter: String = "",
    val tracesById: Map<Int, PipelineTrace> = emptyMap(),
    val structure: PipelineStructure = PipelineStructure(emptyList()),
    val outputs: Map<String, Boolean> = emptyMap(),
)
