/*
 * Reads the application key and API key from the environment, then runs the realtime consumer and
 * prints every subscription event and every data event to standard output.
 */
package us.zalletix.ambient.consumer.realtime.localtest

import us.zalletix.ambient.consumer.realtime.AmbientCredentials
import us.zalletix.ambient.consumer.realtime.AmbientRealtimeConsumer

fun main() {
    // A missing variable throws a NullPointerException here, and surrounding whitespace is trimmed
    // off.
    val applicationKey = System.getenv("AMBIENT_APP_KEY")?.trim()!!

    val apiKey = System.getenv("AMBIENT_API_KEY")?.trim()!!

    AmbientRealtimeConsumer(AmbientCredentials(applicationKey, setOf(apiKey))).also {
        it.consume(onSubscribed = { println("Subscribe: $it") }, onData = { println("Data: $it")
        })
    }
}
