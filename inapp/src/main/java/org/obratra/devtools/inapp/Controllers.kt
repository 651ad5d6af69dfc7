/*
 * Ties DevTools models to a composition, and toggles outputs so that open models notice.
 */
package org.obratra.devtools.inapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import org.obratra.devtools.DevToolsSession
import org.obratra.devtools.ui.DevToolsTab
import org.obratra.devtools.ui.model.InAppModel
import org.obratra.devtools.ui.model.StoreRegistryModel

/** The inspector model of [session], kept while this composition holds it. */
@Composable
fun rememberDevToolsController(session: DevToolsSession, startTab: DevToolsTab): InAppModel {
    val scope = rememberCoroutineScope()
    // Keyed on session, so a different session gets a fresh model; the model collects in the
    // composition's scope and stops when the composition leaves.
    return remember(session) { InAppModel(session, startTab, scope) }
}

/** The registry over every session in the hub, kept while this composition holds it. */
@Composable
fun rememberStoreRegistry(startTab: DevToolsTab): StoreRegistryModel {
    val scope = rememberCoroutineScope()
    return remember { StoreRegistryModel(startTab, scope) }
}

/** Turns one of [session]'s outputs on or off, and has every model re-read the outputs. */
fun toggleOutput(key: String, enabled: Boolean, session: DevToolsSession?) {
    session?.setOutputEnabled(key, enabled)
    // Outputs are not a flow, so this tick is what makes models read them again; it fires even
    // when session is null.
    OutputsInvalidation.bump()
}
