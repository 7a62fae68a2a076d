/*
 * Checks AmbientRealtimeData's JSON mapping: parsing, the rule that dateutc and tz are required,
 * writing back, and the timestamp derived from dateutc.
 */
package us.zalletix.ambient.models

import com.fasterxml.jackson.databind.JsonMappingException
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import us.zalletix.ambient.json.AmbientJson

class AmbientRealtimeDataTest {
    private val json = """{"date":"d","tz":"UTC","dateutc":1500,"macAddress":"A","deviceId":"1","tempf":40.5,"rain":0}"""

    @Test
    fun fromJsonCollectsOtherFieldsInValuesAndNeedsDateutcAndTz() {
        // tempf and rain have no property of their own, so they land in the values map.
        val expected = AmbientRealtimeData("d", "UTC", 1500, "A", "1", mutableMapOf("tempf" to 40.5, "rain" to 0))
        assertEquals(expected, AmbientRealtimeData.fromJson(json))
        for (field in listOf(""""dateutc":1500,""", """"tz":"UTC",""")) {
            assertFailsWith<JsonMappingException> { AmbientRealtimeData.fromJson(json.replace(field, "")) }
        }
    }

    @Test
    fun toJsonWritesValuesAtTopLevelIndentedWithoutTimestamp() {
        val written = AmbientRealtimeData.fromJson(json).toJson()
        // Values must appear at the top level with two-space indentation, and the derived
        // timestamp must not be written, so the output parses back to an equal object.
        assertTrue("\n  \"tempf\" : 40.5" in written && "timestamp" !in written)
        assertEquals(AmbientRealtimeData.fromJson(json), AmbientRealtimeData.fromJson(written))
    }

    @Test
    fun timestampIsDateutcInMillisecondsWrittenAsIso() {
        val timestamp = AmbientRealtimeData.fromJson(json).timestamp
        // dateutc 1500 is read as milliseconds: 1.5 seconds after the epoch.
        assertEquals(Instant.parse("1970-01-01T00:00:01.500Z"), timestamp)
        assertEquals("\"1970-01-01T00:00:01.500Z\"", AmbientJson.mapper.writeValueAsString(timestamp))
    }
}
