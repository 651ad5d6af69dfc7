package org.obratra.devtools

import kotlinx.serialization.Serializable

/** The kind of change a [DiffEntry] records. */
@Serializable
public enum class DiffOp { ADDED, REMOVED, CHANGED }
