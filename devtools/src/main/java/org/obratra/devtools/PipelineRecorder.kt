package org.obratra.devtools

/**
 * Depth-aware recorder of node outcomes.
 *
 * Nested recordings are kept apart: each [begin] pushes a new frame, and [commit] pops only the
 * most recently opened frame.
 */
public class PipelineRecorder {
    private val stack = ArrayDeque<MutableList<PipelineNodeTrace>>()

    /** Whether the recorder is currently inside a recording frame. */
    public fun isActive(): Boolean = stack.isNotEmpty()

    /** Open a new recording frame. */
    public fun begin() {
        stack.addLast(ArrayList())
    }

    /**
     * Append one node outcome to the current frame. No-op outside an active frame.
     */
    public fun node(
        nodeId: String,
        durationNanos: Long,
        forwarded: Boolean,
        changed: Boolean,
    ) {
        // Outcomes go to the innermost frame only, so a nested recording never leaks into its
        // enclosing trace.
        val frame = stack.lastOrNull() ?: return
        frame += PipelineNodeTrace(nodeId, durationNanos, forwarded, changed)
    }

    /**
     * Close the current frame and return the [PipelineTrace], or `null` if no frame was open.
     */
    public fun commit(actionId: Int): PipelineTrace? {
        // Only the innermost frame closes; outer frames stay open and keep collecting.
        val frame = stack.removeLastOrNull() ?: return null
        // A read-only copy keeps the trace apart from the mutable frame.
        return PipelineTrace(actionId, frame.toList())
    }
}
