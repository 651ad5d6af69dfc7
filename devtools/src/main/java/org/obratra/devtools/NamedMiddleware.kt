package org.obratra.devtools

import org.obratra.TypedStore

/**
 * Carries a label alongside a middleware.
 */
class NamedMiddleware<State : Any>(
    internal val label: String,
    internal val middleware: (TypedStore<State, Any>) -> ((Any) -> Any) -> (Any) -> Any,
)
