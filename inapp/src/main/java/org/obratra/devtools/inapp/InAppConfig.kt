package org.obratra.devtools.inapp

import org.obratra.devtools.ui.DevToolsTab
import org.obratra.devtools.ui.DevToolsThemeMode

/** What opens the drawer: a draggable bubble, or a tab on the right edge. */
enum class DevToolsTrigger { BUBBLE, EDGE_SWIPE }

/**
 * How [ReduxDevToolsHost] shows DevTools.
 *
 * @property instanceId pins the overlay to that session; `null` spans every session.
 */
data class InAppConfig(
    val instanceId: String? = null,
    val startTab: DevToolsTab = DevToolsTab.ACTIONS,
    val theme: DevToolsThemeMode = DevToolsThemeMode.DARK,
    val triggers: Set<DevToolsTrigger> = setOf(DevToolsTrigger.BUBBLE),
)
