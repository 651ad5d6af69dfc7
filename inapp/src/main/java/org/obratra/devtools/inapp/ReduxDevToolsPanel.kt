/*
 * Builds the in-app DevTools panel in Compose. The public entry applies the DevTools theme and
 * picks a single-store or multi-store layout depending on whether an instance id was passed. The
 * single-store path finds the matching session in the hub's session flow, remembers a controller
 * for it and feeds that controller's state to the inspector. The multi-store path remembers a
 * store registry, resolves the active store from a locally remembered pick and shows a store
 * picker above the same inspector.
 */
package org.obratra.devtools.inapp

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.obratra.devtools.DevToolsHub
import org.obratra.devtools.inapp.ui.InspectorBody
import org.obratra.devtools.inapp.ui.StorePicker
import org.obratra.devtools.ui.DevToolsTab
import org.obratra.devtools.ui.DevToolsThemeMode
import org.obratra.devtools.ui.model.actionLogRows
import org.obratra.devtools.ui.theme.ObraTraDevToolsTheme

/**
 * Drop-in in-app DevTools panel.
 *
 * When [instanceId] is given, the panel renders the single-store [InspectorBody] for that
 * store. With `null`, a [StorePicker] switches between every registered store.
 *
 * @param instanceId Optional store instance id for per-instance mode; `null` for registry mode.
 * @param startTab The panel section selected on open.
 * @param theme The theme override for the DevTools surface.
 */
@Composable
public fun ReduxDevToolsPanel(
    instanceId: String? = null,
    startTab: DevToolsTab = DevToolsTab.ACTIONS,
    theme: DevToolsThemeMode = DevToolsThemeMode.DARK,
) {
    ObraTraDevToolsTheme(theme, isSystemInDarkTheme()) {
        // A non-null id selects per-instance mode even if no session with that id exists yet.
        if (instanceId != null) SingleSessionPanel(instanceId, startTab)
        else MultiSessionPanel(startTab)
    }
}

@Composable
private fun SingleSessionPanel(instanceId: String, startTab: DevToolsTab) {
    val sessions by DevToolsHub.sessionsFlow.collectAsState()
    // If no session matches, the panel draws nothing, and it redraws once the collected session
    // list contains the id.
    val session = sessions.firstOrNull { it.id == instanceId } ?: return
    val model = rememberDevToolsController(session, startTab)
    val state by model.state.collectAsState()
    val log = actionLogRows(state, session.id, session.id)
    // The store id passed to onSelect is ignored because only one store is shown; remembering the
    // lambda by model keeps it the same across recompositions.
    InspectorBody(
        state = state,
        model = model,
        rows = log,
        selectedStoreId = session.id,
        selectedActionId = state.selected?.actionId,
        onSelect = remember(model) { { _, aid -> model.select(aid) } },
        onToggleOutput = remember(session) { { key, checked -> toggleOutput(key, checked, session) } },
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun MultiSessionPanel(startTab: DevToolsTab) {
    val registry = rememberStoreRegistry(startTab)
    val regState by registry.state.collectAsState()
    // Starts as null, so resolveActive picks the entry until an action is selected; plain remember
    // means the pick is lost on configuration change.
    var pickedId by remember { mutableStateOf<String?>(null) }
    val entry = regState.resolveActive(pickedId) ?: return
    // Draws nothing if there is no resolvable entry or no model for it.
    val model = registry.modelFor(entry.ref.id) ?: return
    val state = entry.state
    val session = DevToolsHub.session(entry.ref.id)
    // Rows are built from the whole registry state plus the current pick, not from the active
    // entry alone.
    val log = actionLogRows(regState, pickedId)
    Column(modifier = Modifier.fillMaxSize()) {
        StorePicker(registry = registry, modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp))
        // onSelect records the chosen store first, then selects the action on that store's model,
        // then refreshes the registry. Weight lets the inspector fill the height left under the
        // picker.
        InspectorBody(
            state = state,
            model = model,
            rows = log,
            selectedStoreId = entry.ref.id,
            selectedActionId = entry.state.selected?.actionId,
            onSelect = remember(registry) {
                { sid, aid -> pickedId = sid; registry.modelFor(sid)?.select(aid); registry.refresh() }
            },
            onToggleOutput = remember(session) { { key, checked -> toggleOutput(key, checked, session) } },
            modifier = Modifier.weight(1f),
        )
    }
}
