/*
 * Overlays DevTools UI above the app's own content. When the config names an instance id, the host
 * shows a single-session overlay; otherwise it shows a multi-session overlay backed by a store
 * registry. Both overlays collect flows into Compose state, show the shared triggers with a badge
 * count, and show a themed Drawer. The drawer's visibility is the shared DrawerState.open flag:
 * the triggers set it to open the drawer, the drawer's onClose clears it, and the triggers hide
 * while it is set.
 */
package org.obratra.devtools.inapp

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.obratra.devtools.DevToolsHub
import org.obratra.devtools.inapp.ui.Drawer
import org.obratra.devtools.inapp.ui.DevToolsBubble
import org.obratra.devtools.inapp.ui.EdgeTab
import org.obratra.devtools.ui.model.actionLogRows
import org.obratra.devtools.ui.theme.ObraTraDevToolsTheme
import kotlin.math.roundToInt

/**
 * Compose host that overlays the DevTools drawer + triggers above [content].
 */
@Composable
public fun ReduxDevToolsHost(config: InAppConfig = InAppConfig(), content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // Content is drawn first so the overlay, drawn later in the same Box, sits above it.
        content()
        if (config.instanceId != null) SingleSessionOverlay(config) else MultiSessionOverlay(config)
    }
}

@Composable
private fun SingleSessionOverlay(config: InAppConfig) {
    val sessions by DevToolsHub.sessionsFlow.collectAsState()
    // Until a session with the configured id appears in sessionsFlow, the overlay draws nothing,
    // not even the triggers.
    val session = sessions.firstOrNull { it.id == config.instanceId } ?: return
    val model = rememberDevToolsController(session, config.startTab)
    val state by model.state.collectAsState()
    DevToolsTriggers(config, badge = state.actions.size)
    // Only one store is shown here, so the session id serves as both the row store and the current
    // store.
    val rows = actionLogRows(state, storeId = session.id, currentStoreId = session.id)
    ObraTraDevToolsTheme(config.theme, isSystemInDarkTheme()) {
        Drawer(
            open = DrawerState.open, state = state, model = model,
            registry = null,
            onClose = { DrawerState.open = false },
            onToggleOutput = { out, enabled -> toggleOutput(out, enabled, session) },
            rows = rows, selectedStoreId = session.id, selectedActionId = state.selected?.actionId,
            onSelect = { _, actionId -> model.select(actionId) },
        )
    }
}

@Composable
private fun MultiSessionOverlay(config: InAppConfig) {
    val registry = rememberStoreRegistry(config.startTab)
    val regState by registry.state.collectAsState()
    var activeStoreId by remember { mutableStateOf<String?>(null) }
    // Nothing is drawn until the registry resolves an active entry; while activeStoreId is still
    // null, the choice is left to resolveActive.
    val entry = regState.resolveActive(activeStoreId) ?: return
    val viewModel = registry.modelFor(entry.ref.id) ?: return
    val storeState = entry.state
    val session = DevToolsHub.session(entry.ref.id)
    // In merged mode the badge counts rows across all stores.
    val badge = if (regState.merged) regState.mergedRows.size else storeState.actions.size
    val rows = actionLogRows(regState, currentStoreId = activeStoreId)
    DevToolsTriggers(config, badge)
    ObraTraDevToolsTheme(config.theme, isSystemInDarkTheme()) {
        // On selection, onSelect records the chosen store as active, selects the action on that
        // store's model and then calls refresh on the registry.
        Drawer(
            open = DrawerState.open, state = storeState, model = viewModel,
            registry = registry,
            onClose = { DrawerState.open = false },
            onToggleOutput = { out, enabled -> toggleOutput(out, enabled, session) },
            rows = rows,
            selectedStoreId = entry.ref.id,
            selectedActionId = entry.state.selected?.actionId,
            onSelect = { storeId, actionId ->
                activeStoreId = storeId
                registry.modelFor(storeId)?.select(actionId)
                registry.refresh()
            },
        )
    }
}

@Composable
private fun DevToolsTriggers(config: InAppConfig, badge: Int) {
    val density = LocalDensity.current
    // The bubble position is kept across recompositions and starts 40dp and 240dp in, converted to
    // pixels at the current density. Each drag adds its delta and rounds to whole pixels, so x of
    // 105 plus a drag of 2.6 becomes 108.
    var bubblePos by remember {
        mutableStateOf(IntOffset(with(density) { 40.dp.roundToPx() }, with(density) { 240.dp.roundToPx() }))
    }
    // This return comes after remember, so the bubble position is still kept while the drawer is
    // open and the triggers are hidden.
    if (DrawerState.open) return
    if (DevToolsTrigger.BUBBLE in config.triggers) {
        Box(Modifier.fillMaxSize()) {
            DevToolsBubble(
                badgeCount = badge, initialOffset = bubblePos,
                onDrag = { d -> bubblePos = IntOffset((bubblePos.x + d.x).roundToInt(), (bubblePos.y + d.y).roundToInt()) },
                onTap = { DrawerState.open = true },
            )
        }
    }
    if (DevToolsTrigger.EDGE_SWIPE in config.triggers) {
        // The edge tab is placed at the vertical centre of the end edge.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
            EdgeTab(onSwipe = { DrawerState.open = true })
        }
    }
}
