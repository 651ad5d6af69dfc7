package org.obratra

/**
 * A Redux-style store: it holds the current [state] and changes it only through [dispatch].
 */
interface TypedStore<State, Action> {
    /** The state after the last dispatch. */
    val state: State

    /** Runs [action] through the store's middlewares and reducers; returns what the chain returns. */
    fun dispatch(action: Action): Any
}
