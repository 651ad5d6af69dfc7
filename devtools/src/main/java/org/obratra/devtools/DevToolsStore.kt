/*
 * Runs each dispatch through the middlewares and reducers while timing every node. If the action
 * passes the deny and allow lists, it gets a global id, and its JSON, the new state and the diff
 * are recorded in a session registered with DevToolsHub. The last recorded state keeps its JSON,
 * so back-to-back recordings serialize each state once.
 */
package org.obratra.devtools

import kotlinx.serialization.json.JsonElement
import org.obratra.TypedStore
import java.util.concurrent.atomic.AtomicInteger

/** Action ids are shared by all stores, so they also give the order of dispatches across stores. */
private val lastActionId = AtomicInteger()

/**
 * Builds a store whose dispatches run through [middlewares] in order, then through [reducers] in
 * order, and registers the session that records them in [DevToolsHub].
 */
fun <State : Any> createDevToolsStore(
    initialState: State,
    reducers: List<NamedReducer<State>>,
    middlewares: List<NamedMiddleware<State>> = emptyList(),
    config: DevToolsConfig,
): TypedStore<State, Any> = DevToolsStore(initialState, reducers, middlewares, config)

private class DevToolsStore<State : Any>(
    initialState: State,
    private val reducers: List<NamedReducer<State>>,
    middlewares: List<NamedMiddleware<State>>,
    private val config: DevToolsConfig,
) : TypedStore<State, Any> {
    override var state: State = initialState
        private set
    private val recorder = PipelineRecorder()
    private val serializer = KotlinxValueSerializer(config.json)
    private val chain = middlewares.map { it.middleware(this) }
    // The ids middleware-i and reducer-i given here are the ones [through] reports, which is how a
    // trace lines up with this structure.
    private val session = DevToolsSession(
        config.instanceId,
        config.name,
        PipelineStructure(
            listOf(PipelineNode(ENTRY, "dispatch", PipelineNodeKind.ENTRY)) +
                middlewares.mapIndexed { i, m -> PipelineNode("middleware-$i", m.label, PipelineNodeKind.MIDDLEWARE) } +
                reducers.mapIndexed { i, r -> PipelineNode("reducer-$i", r.label, PipelineNodeKind.REDUCER) },
        ),
        config.outputs,
    ).also(DevToolsHub::register)

    /** The state last recorded and its JSON, so the next recorded dispatch need not serialize it again. */
    private var recordedState: Pair<State, JsonElement>? = null

    override fun dispatch(action: Any): Any {
        val before = state
        // A dispatch made from inside a middleware opens its own frame, so it gets its own trace.
        recorder.begin()
        // The entry node always reports forwarded, and its changed flag covers the whole pipeline.
        val result = node(ENTRY, { true }) { through(0, action) }
        // The id is taken after the pipeline runs, so a dispatch nested in a middleware finishes
        // first and gets the smaller id; a denied action gets no id, but commit still closes its
        // frame.
        val id = if (shouldSend(action, config.denylist, config.allowlist)) lastActionId.incrementAndGet() else null
        val trace = recorder.commit(id ?: -1)
        if (id != null && trace != null) {
            val after = serializer.toJson(state)
            // The diff is against the state just before this dispatch: after a recorded Add, a
            // denied Tick replaces the state, so Ping's before is not the cached instance and is
            // serialized again.
            val beforeJson = recordedState?.takeIf { it.first === before }?.second ?: serializer.toJson(before)
            recordedState = state to after
            session.record(RecordedAction(id, serializer.toActionJson(action), after, diffJson(beforeJson, after), trace))
        }
        return result
    }

    /** Middleware [index] with `next` leading on to the rest; past the last one, the reducers. */
    private fun through(index: Int, action: Any): Any {
        if (index == chain.size) {
            reducers.forEachIndexed { i, r -> node("reducer-$i", { true }) { state = r.reducer(state, action) } }
            return action
        }
        var forwarded = false
        // Read after the body runs, so it is false when the middleware returns without calling
        // next, as when it swallows an action.
        return node("middleware-$index", { forwarded }) {
            chain[index] { passed -> forwarded = true; through(index + 1, passed) }(action)
        }
    }

    /** Runs [body] and records its elapsed time and whether the state differs after it. */
    private inline fun <T> node(id: String, forwarded: () -> Boolean, body: () -> T): T {
        // Elapsed time includes nested nodes and any dispatch made inside; changed compares states
        // with equals, not identity.
        val before = state
        val started = System.nanoTime()
        val result = body()
        recorder.node(id, System.nanoTime() - started, forwarded(), state != before)
        return result
    }

    private companion object {
        const val ENTRY = "entry"
    }
}
