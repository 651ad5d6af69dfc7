package org.obratra.devtools

import kotlinx.serialization.json.Json

/**
 * How a store built with [createDevToolsStore] records.
 *
 * @property instanceId the session's id in [DevToolsHub].
 * @property name the session's display name.
 * @property denylist action names to leave unrecorded (see [shouldSend]).
 * @property allowlist when not empty, the only action names recorded.
 * @property json its serializers module holds the contextual serializers of states and actions;
 *   a value with none is recorded as its `toString()`.
 * @property outputs named sinks, each handed every recorded action while it is enabled.
 */
class DevToolsConfig(
    val instanceId: String,
    val name: String = instanceId,
    val denylist: List<Regex> = emptyList(),
    val allowlist: List<Regex> = emptyList(),
    val json: Json = Json,
    val outputs: Map<String, (RecordedAction) -> Unit> = emptyMap(),
)
