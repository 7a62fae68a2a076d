/*
 * Models one reading from the realtime feed. Jackson fills the named fields and sends every other
 * key into values, and the any-getter writes those keys back out flat beside the named ones.
 * fromJson and toJson both go through the shared AmbientJson mapper.
 */
package us.zalletix.ambient.models

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import java.time.Instant
import us.zalletix.ambient.json.AmbientJson

/**
 * A model class representing the values received from the realtime API.
 *
 * Fields other than the known ones are collected in [values].
 */
data class AmbientRealtimeData(
    @JsonProperty(required = true) val date: String,
    @JsonProperty(required = true) val tz: String,
    @JsonProperty(required = true) val dateutc: Long,
    @JsonProperty(required = false) val macAddress: String?,
    @JsonProperty(value = "deviceId", required = false)  val deviceId: String?,
    @JsonAnySetter
    @get:JsonAnyGetter
    val values: MutableMap<String, Any> = mutableMapOf()
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): AmbientRealtimeData {
            // A missing date, tz or dateutc makes Jackson throw. Unknown keys never cause a
            // failure because the any-setter takes them.
            return AmbientJson.mapper.readValue(json, object : TypeReference<AmbientRealtimeData>() {})
        }
    }

    /**
     * Kept out of JSON, so toJson writes only the received fields.
     */
    @get:JsonIgnore
    val timestamp: Instant by lazy {
        // dateutc is read as epoch milliseconds, so 1000 becomes 1970-01-01T00:00:01Z.
        Instant.ofEpochMilli(dateutc)
    }

    fun toJson(): String {
        // The output is indented by the mapper's pretty printer.
        return AmbientJson.mapper.writeValueAsString(this)
    }


}
