/*
 * Builds one shared Jackson ObjectMapper the first time it is accessed. The mapper pretty-prints
 * its output, writes java.time values as ISO text instead of numbers, and can construct Kotlin
 * classes.
 */
package us.zalletix.ambient.json

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

object AmbientJson {
    @JvmStatic
    val mapper: ObjectMapper by lazy {
        ObjectMapper().run {
            setDefaultPrettyPrinter(
                DefaultPrettyPrinter().also {
                    // Arrays stay on one line with single spaces between elements, while each
                    // object field goes on its own line indented by two spaces.
                    it.indentArraysWith(DefaultPrettyPrinter.FixedSpaceIndenter.instance)
                    it.indentObjectsWith(DefaultIndenter("  ", "\n"))
                }
            )
            // With INDENT_OUTPUT enabled, writeValueAsString uses the pretty printer set above.
            enable(SerializationFeature.INDENT_OUTPUT)
            disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            disable(SerializationFeature.WRITE_DATE_KEYS_AS_TIMESTAMPS)
            disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
            // JavaTimeModule supplies the java.time serializers that the three disabled timestamp
            // features control.
            registerModule(JavaTimeModule())
            registerKotlinModule()
            // Parse error locations then include the source input, which makes malformed JSON
            // easier to trace.
            enable(JsonParser.Feature.INCLUDE_SOURCE_IN_LOCATION)

            // run returns its block's last value, so the mapper itself has to be returned here.
            this
        }
    }
}
