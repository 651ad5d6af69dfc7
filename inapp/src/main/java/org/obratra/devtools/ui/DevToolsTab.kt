package org.obratra.devtools.ui

/** The inspector's sections, in the order of its tab row. */
enum class DevToolsTab { ACTIONS, STATE, DIFF, PIPELINE, OUTPUTS }
