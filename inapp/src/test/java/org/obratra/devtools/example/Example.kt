// The example host app: two stores, buttons that dispatch to them, and DevTools over them.
// No argument: ReduxDevToolsHost over both stores; "single": the host pinned to the cart;
// "panel": ReduxDevToolsPanel beside the buttons. See the README for the command.
package org.obratra.devtools.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import org.obratra.devtools.DevToolsConfig
import org.obratra.devtools.NamedMiddleware
import org.obratra.devtools.NamedReducer
import org.obratra.devtools.RecordedAction
import org.obratra.devtools.createDevToolsStore
import org.obratra.devtools.inapp.DevToolsTrigger
import org.obratra.devtools.inapp.InAppConfig
import org.obratra.devtools.inapp.ReduxDevTools
import org.obratra.devtools.inapp.ReduxDevToolsHost
import org.obratra.devtools.inapp.ReduxDevToolsPanel

/**
 * Cart is the cart store's state, and AddItem and Clear are its actions. Counter and Step serve
 * the counter store, and Heartbeat is only dispatched to the counter.
 */
@Serializable data class Cart(val items: List<String>, val total: Int)
@Serializable data class AddItem(val name: String, val price: Int)
@Serializable data object Clear
@Serializable data class Counter(val value: Int)
@Serializable data class Step(val by: Int)
@Serializable data object Heartbeat

/**
 * The stores' Json gets contextual serializers for these state and action types, so recorded
 * states and actions can be encoded.
 */
private val json = Json {
    serializersModule = SerializersModule {
        contextual(Cart.serializer())
        contextual(AddItem.serializer())
        contextual(Clear.serializer())
        contextual(Counter.serializer())
        contextual(Step.serializer())
    }
}

/**
 * Builds an outputs map with one output named "stdout" that prints each recorded action, tagged
 * with the store name and action id.
 */
private fun stdout(store: String): Map<String, (RecordedAction) -> Unit> =
    mapOf("stdout" to { println("[$store] #${it.actionId} ${it.action}") })

/**
 * Each reducer owns one field and reacts to both AddItem and Clear. Adding ("apple", 3) to the
 * empty cart gives items [apple] and total 3, while any other action returns the state unchanged.
 */
private val cart = createDevToolsStore(
    Cart(emptyList(), 0),
    listOf(
        NamedReducer<Cart>("items") { s, a -> if (a is AddItem) s.copy(items = s.items + a.name) else if (a == Clear) s.copy(items = emptyList()) else s },
        NamedReducer<Cart>("total") { s, a -> if (a is AddItem) s.copy(total = s.total + a.price) else if (a == Clear) s.copy(total = 0) else s },
    ),
    // Drops items with a negative price: their trace shows the middleware did not forward them.
    listOf(NamedMiddleware("validate") { _ -> { next -> { a -> if (a is AddItem && a.price < 0) a else next(a) } } }),
    DevToolsConfig("cart", "Cart", denylist = listOf(Regex("Heartbeat")), json = json, outputs = stdout("cart")),
)

/**
 * "floor" resets any negative value it receives to 0, so Step(-1) at 0 ends at 0. The logger
 * prints store.state.value only after next(a) returns.
 */
private val counter = createDevToolsStore(
    Counter(0),
    listOf(
        NamedReducer<Counter>("step") { s, a -> if (a is Step) Counter(s.value + a.by) else s },
        NamedReducer<Counter>("floor") { s, _ -> if (s.value < 0) Counter(0) else s },
    ),
    listOf(NamedMiddleware("logger") { store -> { next -> { a -> next(a).also { println("counter is ${store.state.value}") } } } }),
    DevToolsConfig("counter", "Counter", denylist = listOf(Regex("Heartbeat")), json = json, outputs = stdout("counter")),
)

fun main(args: Array<String>) = application {
    // The drawer can be opened either by the floating bubble or by an edge swipe.
    val triggers = setOf(DevToolsTrigger.BUBBLE, DevToolsTrigger.EDGE_SWIPE)
    Window(onCloseRequest = ::exitApplication, title = "DevTools example") {
        MaterialTheme(colorScheme = darkColorScheme()) {
            Surface(Modifier.fillMaxSize()) {
                when (args.firstOrNull()) {
                    "panel" -> Row {
                        // Both children get weight 1f, so the buttons and the panel split the row
                        // width evenly.
                        Buttons(Modifier.weight(1f))
                        Box(Modifier.weight(1f)) { ReduxDevToolsPanel() }
                    }
                    "single" -> ReduxDevToolsHost(InAppConfig(instanceId = "cart", triggers = triggers)) { Buttons() }
                    else -> ReduxDevToolsHost(InAppConfig(triggers = triggers)) { Buttons() }
                }
            }
        }
    }
}

/**
 * Each button dispatches one action straight to a store object, and the last one opens the drawer
 * without any trigger gesture.
 */
@Composable
private fun Buttons(modifier: Modifier = Modifier) {
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button({ cart.dispatch(AddItem("apple", 3)) }) { Text("Cart: add an apple") }
        // validate returns this AddItem without calling next, so the reducers never see it and the
        // cart stays as it was.
        Button({ cart.dispatch(AddItem("refund", -5)) }) { Text("Cart: add a negative price (dropped)") }
        Button({ cart.dispatch(Clear) }) { Text("Cart: clear") }
        Button({ counter.dispatch(Step(1)) }) { Text("Counter: +1") }
        Button({ counter.dispatch(Step(-1)) }) { Text("Counter: -1 (not below 0)") }
        // Heartbeat matches the counter's denylist regex, which is why the label says denied.
        Button({ counter.dispatch(Heartbeat) }) { Text("Counter: heartbeat (denied)") }
        Button({ ReduxDevTools.open() }) { Text("Open DevTools") }
    }
}
