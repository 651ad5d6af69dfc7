/*
 * Draws the floating DevTools button, which reports drags and taps to its caller and keeps no
 * position of its own.
 */
package org.obratra.devtools.inapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/** A round button at [initialOffset] showing [badgeCount]; it can be dragged, and a tap opens DevTools. */
@Composable
fun DevToolsBubble(badgeCount: Int, initialOffset: IntOffset, onDrag: (Offset) -> Unit, onTap: () -> Unit) {
    // The offset comes only from initialOffset, so the bubble moves only if the caller adds each
    // onDrag delta to it and recomposes. Drag changes are consumed so nothing under the bubble
    // also reacts, and a tap without a drag still reaches clickable.
    Box(
        Modifier.offset { initialOffset }
            .size(48.dp)
            .clip(CircleShape)
            .background(Color(0xFF1A5FB4))
            .pointerInput(Unit) { detectDragGestures { change, amount -> change.consume(); onDrag(amount) } }
            .clickable(onClick = onTap)
            .semantics { contentDescription = "Open DevTools" },
        contentAlignment = Alignment.Center,
    ) {
        // The count is shown as is, with no cap or abbreviation.
        Text("$badgeCount", color = Color.White)
    }
}
