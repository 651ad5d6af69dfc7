package org.obratra.devtools.ui

/** The DevTools surface's colours: always dark, always light, or as the device is set. */
enum class DevToolsThemeMode { DARK, LIGHT, SYSTEM }
