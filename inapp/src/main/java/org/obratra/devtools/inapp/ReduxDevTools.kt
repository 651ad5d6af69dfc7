package org.obratra.devtools.inapp

/** External API: From anywhere, call ReduxDevTools.open() / close() */
object ReduxDevTools {
    /**
     * Only sets shared drawer state; repeated open or close calls are harmless.
     */
    fun open() {
        DrawerState.open = true
    }

    fun close() {
        DrawerState.open = false
    }
}
