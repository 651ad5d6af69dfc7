package org.obratra.devtools

/**
 * Carries a label alongside a reducer.
 */
class NamedReducer<State>(
    internal val label: String,
    internal val reducer: (State, Any) -> State,
)
