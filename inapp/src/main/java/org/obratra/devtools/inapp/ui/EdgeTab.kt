/*
 * Draws the edge handle that opens DevTools by a leftward swipe or a tap.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** A thin tab for the right edge; a swipe towards the middle, or a tap, opens DevTools. */
@Composable
fun EdgeTab(onSwipe: () -> Unit) {
    // Any drag step with a negative x delta, which is leftward towards the middle from the right
    // edge, calls onSwipe, so one swipe can call it several times; rightward steps do nothing.
    Box(
        Modifier.size(width = 14.dp, height = 72.dp)
            .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
            .background(Color(0xFF1A5FB4))
            .pointerInput(Unit) { detectHorizontalDragGestures { _, dx -> if (dx < 0) onSwipe() } }
            .clickable(onClick = onSwipe)
            .semantics { contentDescription = "DevTools edge tab" },
    )
}
