/*
 * Resolves the mode to dark or light, with SYSTEM deferring to the caller's systemDark flag. It
 * then builds a Material 3 scheme with fixed primary, surface and onSurface colours and wraps the
 * content in MaterialTheme. RkTokens reads its colours back from the current MaterialTheme, so its
 * values match these colours only inside ObraTraDevToolsTheme.
 */
package org.obratra.devtools.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.obratra.devtools.ui.DevToolsThemeMode

/** A MaterialTheme whose colours follow [mode]; [DevToolsThemeMode.SYSTEM] follows [systemDark]. */
@Composable
fun ObraTraDevToolsTheme(mode: DevToolsThemeMode, systemDark: Boolean, content: @Composable () -> Unit) {
    val dark = when (mode) {
        DevToolsThemeMode.DARK -> true
        DevToolsThemeMode.LIGHT -> false
        DevToolsThemeMode.SYSTEM -> systemDark
    }
    // Only primary, surface and onSurface are set; every other role keeps the default of
    // darkColorScheme or lightColorScheme.
    val colors = if (dark) {
        darkColorScheme(primary = Color(0xFF8AB4F8), surface = Color(0xFF1C1E24), onSurface = Color(0xFFE6E8EE))
    } else {
        lightColorScheme(primary = Color(0xFF1A5FB4), surface = Color(0xFFF6F7F9), onSurface = Color(0xFF1C1E24))
    }
    MaterialTheme(colorScheme = colors) {
        // Setting LocalContentColor to onSurface gives uncoloured text the theme's text colour
        // even when no Surface is around it.
        CompositionLocalProvider(LocalContentColor provides colors.onSurface, content = content)
    }
}

/** The DevTools surface's tokens; the colours come from the current [ObraTraDevToolsTheme]. */
object RkTokens {
    val inkSurface: Color @Composable get() = MaterialTheme.colorScheme.surface
    val inkOn: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    /**
     * onSurfaceVariant is not set in either scheme, so inkDim is the library default for the
     * chosen brightness.
     */
    val inkDim: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val blueLight: Color @Composable get() = MaterialTheme.colorScheme.primary
    /**
     * Unlike the colours, the corner radius is fixed and does not depend on the theme.
     */
    val sheetCorner = 16.dp
}
