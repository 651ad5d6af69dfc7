/*
 * Drives the in-app DevTools UI against two real stores made with createDevToolsStore. The tests
 * cover the bubble badge and drawer, the state, diff and pipeline tabs of a selected action, log
 * filtering, output toggling and the store picker. Each test dispatches first and then sets
 * content, so the log is already filled when the UI appears. Drawer visibility is global state,
 * and the "print" output appends into a list that the tests inspect.
 */
package org.obratra.devtools.inapp

import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.obratra.devtools.DevToolsConfig
import org.obratra.devtools.NamedMiddleware
import org.obratra.devtools.NamedReducer
import org.obratra.devtools.RecordedAction
import org.obratra.devtools.createDevToolsStore

@OptIn(ExperimentalTestApi::class)
class InAppTest {
    @Serializable data class Count(val count: Int)
    @Serializable data class Add(val by: Int)
    @Serializable data class Sub(val by: Int)

    /**
     * Registers the state and action types as contextual serializers so the stores can encode
     * them.
     */
    private val json = Json {
        serializersModule = SerializersModule { contextual(Count.serializer()); contextual(Add.serializer()); contextual(Sub.serializer()) }
    }
    /**
     * Collects every RecordedAction the "print" output receives; the output-toggling test asserts
     * on it.
     */
    private val printed = mutableListOf<RecordedAction>()

    /** Stores "a" and "b", registered in that order (a new store replaces an old one of its id). */
    private val a = store("a")
    private val b = store("b")

    /**
     * Each store starts at count 0, has add and sub reducers and a pass-through middleware. Its
     * display name is "Store " plus the uppercased id, so "b" becomes "Store B", which the picker
     * test clicks.
     */
    private fun store(id: String) = createDevToolsStore(
        Count(0),
        listOf(
            NamedReducer<Count>("add") { s, act -> if (act is Add) Count(s.count + act.by) else s },
            NamedReducer<Count>("sub") { s, act -> if (act is Sub) Count(s.count - act.by) else s },
        ),
        listOf(NamedMiddleware("pass") { _ -> { next -> { act -> next(act) } } }),
        DevToolsConfig(id, "Store ${id.uppercase()}", json = json, outputs = mapOf("print" to { it: RecordedAction -> printed += it })),
    )

    @Test
    fun bubbleShowsTheCountAndOpensTheDrawer() = runComposeUiTest {
        // DrawerState.open outlives a single test, so it is reset to make sure the drawer starts
        // closed.
        DrawerState.open = false
        a.dispatch(Add(1))
        a.dispatch(Add(2))
        setContent { ReduxDevToolsHost(InAppConfig()) { Text("app") } }
        // The badge counts actions, not state: after Add(1) and Add(2) it shows 2. After Sub(1)
        // the count is back to 2, but the badge shows 3.
        onNodeWithContentDescription("Open DevTools").assert(hasText("2")).performClick()
        onNodeWithText("Redux DevTools").assertExists()
        onNodeWithText("\u2715").performClick()
        onNodeWithText("Redux DevTools").assertDoesNotExist()
        // ReduxDevTools.open and close drive the same drawer as the bubble and the ✕ button.
        ReduxDevTools.open()
        onNodeWithText("Redux DevTools").assertExists()
        ReduxDevTools.close()
        onNodeWithText("Redux DevTools").assertDoesNotExist()
        a.dispatch(Sub(1))
        onNodeWithContentDescription("Open DevTools").assert(hasText("3"))
    }

    @Test
    fun selectingAnActionShowsItsStateDiffAndPipeline() = runComposeUiTest {
        a.dispatch(Add(5))
        setContent { ReduxDevToolsPanel(instanceId = "a") }
        onNodeWithText("Add", substring = true).performClick()
        onNodeWithText("STATE").performClick()
        // The state tab pretty-prints the JSON, so count sits on its own line as "count": 5.
        onNodeWithText("\"count\": 5", substring = true).assertExists()
        onNodeWithText("DIFF").performClick()
        onNodeWithText("CHANGED count: 0 → 5").assertExists()
        onNodeWithText("PIPELINE").performClick()
        onNodeWithText("ENTRY dispatch", substring = true).assertExists()
        // pass forwards the Add and the state changes; sub also forwards but leaves the state
        // unchanged because the action is not a Sub.
        onNodeWithText("MIDDLEWARE pass", substring = true).assert(hasText("forwarded · changed", substring = true))
        onNodeWithText("REDUCER sub", substring = true).assert(hasText("forwarded · unchanged", substring = true))
    }

    @Test
    fun theFilterNarrowsTheLog() = runComposeUiTest {
        a.dispatch(Add(1))
        a.dispatch(Sub(1))
        setContent { ReduxDevToolsPanel(instanceId = "a") }
        onNodeWithText("Add", substring = true).assertExists()
        // The lowercase query "sub" still matches the Sub entry and hides Add.
        onNode(hasSetTextAction()).performTextInput("sub")
        onNodeWithText("Add", substring = true).assertDoesNotExist()
        onNodeWithText("Sub", substring = true).assertExists()
    }

    @Test
    fun togglingAnOutputChangesWhatItReceives() = runComposeUiTest {
        setContent { ReduxDevToolsPanel(instanceId = "a", startTab = org.obratra.devtools.ui.DevToolsTab.OUTPUTS) }
        // The first click turns print off, so Add(1) is never recorded. The second click turns it
        // back on, so only Add(2) lands in the list.
        onNodeWithText("print").performClick()
        a.dispatch(Add(1))
        assertEquals(emptyList<RecordedAction>(), printed)
        onNodeWithText("print").performClick()
        a.dispatch(Add(2))
        // The action's "type" is a JSON string whose toString keeps the quotes, which are trimmed
        // to compare with "Add".
        assertEquals(listOf("Add"), printed.map { it.action["type"].toString().trim('"') })
    }

    @Test
    fun allStoresMergesBothLogsAndPickingOneFocusesIt() = runComposeUiTest {
        a.dispatch(Add(1))
        b.dispatch(Sub(1))
        a.dispatch(Sub(2))
        setContent { ReduxDevToolsPanel() }
        onNodeWithText("Sub", substring = true).assertExists()
        onNodeWithText("stores \u25be", substring = true).performClick()
        onNodeWithText("All stores").performClick()
        // The merged log holds all three dispatches. Each entry shows its store id before " #", as
        // in "b #".
        onAllNodes(hasText(" #", substring = true)).assertCountEquals(3)
        onNodeWithText("b #", substring = true).assertExists()
        onNodeWithText("All stores \u25be", substring = true).performClick()
        onNodeWithText("Store B").performClick()
        // After Store B is picked, only b's single Sub entry is left.
        onAllNodes(hasText("#", substring = true)).assertCountEquals(1)
        onNodeWithText("Sub", substring = true).assertExists()
    }
}
