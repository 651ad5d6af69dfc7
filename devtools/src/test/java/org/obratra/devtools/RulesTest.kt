/*
 * Checks the helpers the store relies on: the JSON diff's paths and order, the deny and allow
 * filters, the shape of an action's JSON, the fallback of the kotlinx value serializer, and the
 * recorder's nesting of frames. Each test feeds hand-built inputs and compares exact outputs.
 */
package org.obratra.devtools

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RulesTest {
    @Serializable data class Load(val page: Int)
    class LoadDone
    data class Plain(val x: Int)

    private fun parse(text: String) = Json.parseToJsonElement(text)

    @Test
    fun diffAddressesFieldsByDottedPathsWithAdditionsLast() {
        /**
         * Nested objects recurse into dotted paths, list items use their index, and a change of
         * kind from array to object is one whole entry.
         */
        val diff = diffJson(
            parse("""{"a":{"b":1,"gone":true},"list":[1,2,3],"n":null,"kind":[1]}"""),
            parse("""{"new":0,"a":{"b":2},"list":[1,5],"n":1,"kind":{"0":1}}"""),
        )
        /**
         * Entries follow the old JSON's key order, and keys only in the new JSON come last, so new
         * is listed after kind though it comes first in its input.
         */
        assertEquals(
            listOf(
                DiffEntry(DiffOp.CHANGED, "a.b", JsonPrimitive(1), JsonPrimitive(2)),
                DiffEntry(DiffOp.REMOVED, "a.gone", JsonPrimitive(true), null),
                DiffEntry(DiffOp.CHANGED, "list.1", JsonPrimitive(2), JsonPrimitive(5)),
                DiffEntry(DiffOp.REMOVED, "list.2", JsonPrimitive(3), null),
                DiffEntry(DiffOp.CHANGED, "n", JsonNull, JsonPrimitive(1)),
                DiffEntry(DiffOp.CHANGED, "kind", parse("[1]"), parse("""{"0":1}""")),
                DiffEntry(DiffOp.ADDED, "new", null, JsonPrimitive(0)),
            ),
            diff,
        )
        /**
         * Two primitives at the root give one entry with the empty path.
         */
        assertEquals(listOf(DiffEntry(DiffOp.CHANGED, "", JsonPrimitive(1), JsonPrimitive(2))), diffJson(JsonPrimitive(1), JsonPrimitive(2)))
    }

    @Test
    fun filtersMatchAnywhereInTheNameAndDenyWins() {
        // The pattern matches part of the name: Load is found inside LoadDone.
        assertFalse(shouldSend(LoadDone(), listOf(Regex("Load")), emptyList()))
        assertTrue(shouldSend(Plain(1), listOf(Regex("Load")), emptyList()))
        // A non-empty allowlist drops every name it doesn't match.
        assertFalse(shouldSend(Plain(1), emptyList(), listOf(Regex("Load"))))
        assertTrue(shouldSend(LoadDone(), emptyList(), listOf(Regex("Done$"))))
        // LoadDone matches both lists, and the denylist wins.
        assertFalse(shouldSend(LoadDone(), listOf(Regex("Load")), listOf(Regex("Done"))))
    }

    @Test
    fun actionJsonAlwaysCarriesAStringType() {
        // Returns the same JSON for any value, so only the reshaping done by toActionJson is
        // tested.
        fun fixed(json: JsonElement) = object : ValueSerializer {
            override fun toJson(value: Any?) = json
        }
        val own = buildJsonObject { put("type", "custom"); put("x", 1) }
        assertEquals(own, fixed(own).toActionJson(Plain(1)))
        // A non-string type, like 7, is replaced by the class's simple name.
        assertEquals(buildJsonObject { put("type", "Plain"); put("x", 1) }, fixed(buildJsonObject { put("type", 7); put("x", 1) }).toActionJson(Plain(1)))
        // An empty type counts as missing.
        assertEquals(buildJsonObject { put("type", "Plain") }, fixed(buildJsonObject { put("type", "") }).toActionJson(Plain(1)))
        assertEquals(buildJsonObject { put("type", "Plain") }, fixed(JsonNull).toActionJson(Plain(1)))
        // A non-object encoding is kept under value, next to the type.
        assertEquals(buildJsonObject { put("type", "Plain"); put("value", "v") }, fixed(JsonPrimitive("v")).toActionJson(Plain(1)))
    }

    @Test
    fun contextualSerializersWinAndOtherValuesFallBackToToString() {
        val serializer = KotlinxValueSerializer(Json { serializersModule = SerializersModule { contextual(Load.serializer()) } })
        assertEquals(buildJsonObject { put("page", 2) }, serializer.toJson(Load(2)))
        // Plain has no registered serializer, so it becomes its toString() text.
        assertEquals(JsonPrimitive("Plain(x=1)"), serializer.toJson(Plain(1)))
        assertEquals(JsonNull, serializer.toJson(null))
        // Registered for a different class than the value's: the encoding fails and falls back.
        @Suppress("UNCHECKED_CAST")
        val wrong = KotlinxValueSerializer(Json { serializersModule = SerializersModule { contextual(Plain::class, Load.serializer() as KSerializer<Plain>) } })
        assertEquals(JsonPrimitive("Plain(x=1)"), wrong.toJson(Plain(1)))
    }

    @Test
    fun recorderKeepsNestedFramesApart() {
        val recorder = PipelineRecorder()
        recorder.node("outside", 1, true, false)
        // Nodes outside a frame are dropped, and commit with no open frame gives null.
        assertNull(recorder.commit(0))
        recorder.begin()
        recorder.node("outer-a", 1, true, false)
        recorder.begin()
        recorder.node("inner", 2, false, true)
        // Committing closes only the innermost frame, with the action id given to commit.
        assertEquals(PipelineTrace(2, listOf(PipelineNodeTrace("inner", 2, false, true))), recorder.commit(2))
        assertTrue(recorder.isActive())
        recorder.node("outer-b", 3, true, true)
        // The outer frame keeps its nodes from both sides of the inner frame.
        assertEquals(listOf("outer-a", "outer-b"), recorder.commit(1)!!.nodes.map { it.nodeId })
        assertFalse(recorder.isActive())
    }
}
