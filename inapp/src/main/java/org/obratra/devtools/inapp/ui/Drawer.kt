/*
 * Renders the in-app inspector overlay: `Drawer` picks a side-panel or bottom-sheet layout from
 * the available width, draws a dimming scrim, and slides in a panel holding a header and the
 * tabbed `InspectorBody`. Everything is drawn from the passed-in `InAppState`, and nothing here
 * changes it directly. Tab and filter changes go to `InAppModel`, action selection and output
 * toggles go out through callbacks, and store choices go to the `StoreRegistryModel`.
 * `StorePicker` collects the registry's own state flow, so the header can update without the
 * caller passing new parameters.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import org.obratra.devtools.ui.DevToolsTab
import org.obratra.devtools.ui.model.ActionLogRow
import org.obratra.devtools.ui.model.InAppModel
import org.obratra.devtools.ui.model.InAppState
import org.obratra.devtools.ui.model.StoreRegistryModel
import org.obratra.devtools.ui.tabs.DiffTab
import org.obratra.devtools.ui.tabs.OutputsTab
import org.obratra.devtools.ui.tabs.PipelineTab
import org.obratra.devtools.ui.tabs.StateTab
import org.obratra.devtools.ui.theme.RkTokens

/**
 * The adaptive in-app inspector: a side panel on wide windows (at least 600dp,
 * slides in from the right) and a bottom sheet on compact ones (slides up from the bottom).
 * Taps outside the panel close it. The tab content comes from [InspectorBody]; the drawer
 * adds the title + per-store picker.
 */
@Suppress("LongParameterList")
@Composable
fun Drawer(
    open: Boolean,
    state: InAppState,
    model: InAppModel,
    registry: StoreRegistryModel?,
    onClose: () -> Unit,
    onToggleOutput: (String, Boolean) -> Unit,
    rows: List<ActionLogRow>,
    selectedStoreId: String?,
    selectedActionId: Int?,
    onSelect: (String, Int) -> Unit,
) {
    // The constraints give `maxWidth`, so the layout choice is recomputed whenever the window
    // width changes, for example on rotation.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val wide = maxWidth >= 600.dp

        // scrim: tap anywhere outside the panel to close
        AnimatedVisibility(visible = open) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(RkTokens.inkSurface.copy(alpha = 0.5f))
                    .clickable(onClick = onClose),
            )
        }

        // Wide windows get a full-height panel 42% of the width, pinned to the right edge (about
        // 336dp in an 800dp window). Compact windows get a full-width sheet 85% of the height with
        // rounded top corners.
        val panelModifier =
            if (wide) {
                Modifier.fillMaxHeight().fillMaxWidth(0.42f).align(Alignment.CenterEnd)
            } else {
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.85f)
                    .align(Alignment.BottomCenter)
                    .clip(RoundedCornerShape(topStart = RkTokens.sheetCorner, topEnd = RkTokens.sheetCorner))
            }
        // Returning the full size (`it`) as the offset makes the panel start and end entirely
        // off-screen: to the right when wide, below the bottom when compact.
        val enter: EnterTransition =
            if (wide) slideInHorizontally { it } else slideInVertically { it }
        val exit: ExitTransition =
            if (wide) slideOutHorizontally { it } else slideOutVertically { it }

        // The size and alignment modifier goes on the `AnimatedVisibility` itself, so the slide
        // animates within the panel's final bounds.
        AnimatedVisibility(visible = open, modifier = panelModifier, enter = enter, exit = exit) {
            // An opaque surface background keeps the half-transparent scrim from showing through
            // the panel.
            Column(Modifier.fillMaxSize().background(RkTokens.inkSurface)) {
                DrawerHeader(state, registry, onClose)
                // `weight(1f)` gives the body all the height left after the header.
                InspectorBody(
                    state = state,
                    model = model,
                    rows = rows,
                    selectedStoreId = selectedStoreId,
                    selectedActionId = selectedActionId,
                    onSelect = onSelect,
                    onToggleOutput = onToggleOutput,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** Tabs + tab content. */
@Composable
fun InspectorBody(
    state: InAppState,
    model: InAppModel,
    rows: List<ActionLogRow>,
    selectedStoreId: String?,
    selectedActionId: Int?,
    onSelect: (String, Int) -> Unit,
    onToggleOutput: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        // Tabs follow the enum's declaration order, and `indexOf` maps the active tab to its
        // position in that order.
        val tabs = DevToolsTab.entries
        TabRow(
            selectedTabIndex = tabs.indexOf(state.activeTab),
            containerColor = RkTokens.inkSurface,
        ) {
            tabs.forEach { t ->
                Tab(selected = t == state.activeTab, onClick = { model.setTab(t) }, text = { Text(t.name) })
            }
        }
        // `weight(1f)` gives the tab content the height left below the tab row.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // Any new `DevToolsTab` entry appears in the row automatically, but it needs a branch
            // here to show content.
            when (state.activeTab) {
                DevToolsTab.ACTIONS ->
                    DrawerActionLog(
                        rows = rows,
                        filter = state.filter,
                        onFilter = model::setFilter,
                        selectedStoreId = selectedStoreId,
                        selectedActionId = selectedActionId,
                        onSelect = onSelect,
                    )
                // With no selected action, State gets null and Diff gets an empty list.
                DevToolsTab.STATE -> StateTab(state.selected?.state)
                DevToolsTab.DIFF -> DiffTab(state.selected?.diff ?: emptyList())
                DevToolsTab.PIPELINE -> {
                    // The trace is looked up by the selected action's id. It is null when nothing
                    // is selected or `tracesById` has no entry for that id.
                    val trace = state.selected?.let { state.tracesById[it.actionId] }
                    PipelineTab(state.structure, trace)
                }
                // Outputs does not depend on the selected action.
                DevToolsTab.OUTPUTS -> OutputsTab(state.outputs, onToggleOutput)
            }
        }
    }
}

/**
 * Header row: the middle slot is weighted, which pushes the close glyph to the trailing edge.
 */
@Composable
private fun DrawerHeader(
    state: InAppState,
    registry: StoreRegistryModel?,
    onClose: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Redux DevTools", color = RkTokens.inkOn, style = MaterialTheme.typography.titleMedium)
        if (registry != null) {
            StorePicker(registry, Modifier.weight(1f).padding(start = 8.dp))
        } else {
            // Without a registry, the count comes from this inspector's own `state.actions`.
            Text("  \u00b7  ${state.actions.size} actions", Modifier.weight(1f), color = RkTokens.inkDim)
        }
        // `clickable` comes before `padding`, so the 8dp padding is part of the tap target.
        Text("\u2715", Modifier.clickable(onClick = onClose).padding(8.dp), color = RkTokens.inkDim)
    }
}

/**
 * Per-store picker: with at most one store it only shows the action count; otherwise an
 * "All stores" view plus one entry per registered store, rendered as a clickable label +
 * [DropdownMenu]. Selection is observed locally from the registry's state.
 */
@Composable
fun StorePicker(
    registry: StoreRegistryModel,
    modifier: Modifier = Modifier,
) {
    // Collecting the registry flow recomposes the picker whenever its stores or selection change.
    val ui by registry.state.collectAsState()
    // With zero or one store, only the first store's action count is shown (0 if there are none),
    // and no menu is offered.
    if (ui.stores.size <= 1) {
        val count = ui.stores.firstOrNull()?.state?.actions?.size ?: 0
        Text("  \u00b7  $count actions", modifier, color = RkTokens.inkDim)
        return
    }
    // Menu open state is local and is only remembered in the multi-store branch.
    var expanded by remember { mutableStateOf(false) }
    // For example, with stores a and b, `selectedIds` {b} and `merged` false, the title is b's
    // name; if no listed store is selected, it falls back to "stores".
    val title = if (ui.merged) "All stores" else ui.stores.firstOrNull { it.ref.id in ui.selectedIds }?.ref?.name ?: "stores"
    Box(modifier) {
        Text(
            "  \u00b7  $title \u25be",
            Modifier.clickable { expanded = true }.padding(vertical = 4.dp),
            color = RkTokens.blueLight,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each item calls the registry and then closes the menu; the new title appears once the
        // registry state is emitted again.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(
                text = { Text("All stores") },
                onClick = {
                    registry.selectAll()
                    expanded = false
                },
            )
            // One entry per store, in the registry's list order; choosing one focuses that store
            // by id.
            ui.stores.forEach { entry ->
                DropdownMenuItem(
                    text = { Text(entry.ref.name, color = RkTokens.inkOn) },
                    onClick = {
                        registry.focus(entry.ref.id)
                        expanded = false
                    },
                )
            }
        }
    }
}
