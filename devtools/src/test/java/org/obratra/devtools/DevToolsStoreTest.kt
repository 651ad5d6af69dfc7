/*
 * Drives stores built with createDevToolsStore and checks the session each leaves in DevToolsHub.
 * The checks cover the pipeline layout, each recorded action's JSON, state, diff and trace, the
 * deny list, a middleware that stops actions, toggling an output, and a dispatch nested inside a
 * middleware. Each test uses its own instance id, so neither replaces the other's session in the
 * shared hub.
 */
package org.obratra.devtools

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DevToolsStoreTest {
    @Serializable data class Counter(val count: Int, val log: List<String>)
    @Serializable data class Add(val by: Int)
    object Ping
    object Tick

    /**
     * Only Counter and Add get contextual serializers, so states and Add encode as objects while
     * Ping and Tick fall back to text.
     */
    private val json = Json { serializersModule = SerializersModule { contextual(Counter.serializer()); contextual(Add.serializer()) } }

    /**
     * The log reducer appends every action's class name, so the log shows exactly which actions
     * reached the reducers.
     */
    private fun reducers() = listOf(
        NamedReducer<Counter>("count") { s, a -> if (a is Add) s.copy(count = s.count + a.by) else s },
        NamedReducer<Counter>("log") { s, a -> s.copy(log = s.log + (a::class.simpleName ?: "")) },
    )

    @Test
    fun recordsDispatchesThroughNamedMiddlewaresAndReducers() {
        val received = mutableListOf<RecordedAction>()
        val store = createDevToolsStore(
            Counter(0, emptyList()),
            reducers(),
            listOf(
                NamedMiddleware("pass") { _ -> { next -> { a -> next(a) } } },
                NamedMiddleware("swallowPing") { _ -> { next -> { a -> if (a === Ping) a else next(a) } } },
            ),
            DevToolsConfig("store-main", "Main", denylist = listOf(Regex("Tick")), json = json, outputs = mapOf("sink" to { it: RecordedAction -> received += it })),
        )
        val session = DevToolsHub.session("store-main")!!
        assertNull(DevToolsHub.session("absent"))
        assertEquals(listOf("entry", "middleware-0", "middleware-1", "reducer-0", "reducer-1"), session.structure.nodes.map { it.id })
        assertEquals(listOf("dispatch", "pass", "swallowPing", "count", "log"), session.structure.nodes.map { it.label })

        store.dispatch(Add(2))
        val first = session.actions.value.single()
        assertEquals(buildJsonObject { put("type", "Add"); put("by", 2) }, first.action)
        assertEquals(json.encodeToJsonElement(Counter.serializer(), Counter(2, listOf("Add"))), first.state)
        // count changed from 0 to 2, and the list gained index 0, addressed as log.0.
        assertEquals(listOf("count", "log.0"), first.diff.map { it.path })
        assertEquals(listOf(DiffOp.CHANGED, DiffOp.ADDED), first.diff.map { it.op })
        val outcomes = first.trace.nodes.associateBy { it.nodeId }
        assertEquals(first.actionId, first.trace.actionId)
        assertEquals(session.structure.nodes.map { it.id }.toSet(), outcomes.keys)
        assertEquals(5, first.trace.nodes.size)
        // Middlewares wrap the reducers, so their nodes also see the state change made inside
        // them.
        assertEquals(listOf(true, true, true), listOf("middleware-0", "middleware-1", "reducer-0").map { outcomes.getValue(it).changed })

        // Tick is denied: it still reaches the reducers, but is not recorded.
        store.dispatch(Tick)
        assertEquals(listOf("Add", "Tick"), store.state.log)
        assertEquals(1, session.actions.value.size)

        // Ping stops at the second middleware: it never reaches the reducers.
        store.dispatch(Ping)
        val ping = session.actions.value.last().trace.nodes.associateBy { it.nodeId }
        // Ping's trace ends at middleware-1 because no reducer node ran.
        assertEquals(setOf("entry", "middleware-0", "middleware-1"), ping.keys)
        // swallowPing returned without calling next, so it reports not forwarded and no change.
        assertEquals(false, ping.getValue("middleware-1").forwarded)
        assertEquals(false, ping.getValue("middleware-1").changed)
        assertEquals(true, ping.getValue("middleware-0").forwarded)
        assertEquals(JsonPrimitive("Ping"), session.actions.value.last().action["type"])

        session.setOutputEnabled("sink", false)
        // This Add is recorded in the session while the sink is off, but it is not passed to the
        // sink.
        store.dispatch(Add(1))
        assertEquals(mapOf("sink" to false), session.outputs)
        session.setOutputEnabled("sink", true)
        store.dispatch(Add(1))
        assertEquals(4, session.actions.value.size)
        // The sink missed only index 2, the Add dispatched while it was disabled.
        assertEquals(listOf(first.actionId, session.actions.value[1].actionId, session.actions.value[3].actionId), received.map { it.actionId })
    }

    @Test
    fun aDispatchFromInsideAMiddlewareGetsItsOwnTrace() {
        val store = createDevToolsStore(
            Counter(0, emptyList()),
            reducers(),
            listOf(NamedMiddleware("pingOnAdd") { store -> { next -> { a -> if (a is Add) store.dispatch(Ping); next(a) } } }),
            DevToolsConfig("store-nested", json = json),
        )
        store.dispatch(Add(3))
        // The inner Ping finishes first, so it takes the smaller id and is recorded before the
        // outer Add.
        val (inner, outer) = DevToolsHub.session("store-nested")!!.actions.value
        assertEquals(JsonPrimitive("Ping"), inner.action["type"])
        // Each trace holds entry, the middleware and two reducers, and the inner nodes stay out of
        // the outer trace.
        assertEquals(4, inner.trace.nodes.size)
        assertEquals(4, outer.trace.nodes.size)
        // The inner Ping's reducers ran before the outer Add reached them.
        assertEquals(listOf("Ping", "Add"), store.state.log)
    }
}
