/*
 * Runs the consumer against a node server script on a free local port, checking which messages
 * reach the callbacks and that a refused connection throws IOException.
 */
package us.zalletix.ambient.consumer.realtime

import java.io.IOException
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import us.zalletix.ambient.models.AmbientRealtimeData

class AmbientRealtimeConsumerTest {
    /**
     * Port 0 gets a free port from the system; closing the socket frees it for the node process.
     */
    private val url = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
    /**
     * Reading one line of the process's output blocks until it has printed something, before any
     * test connects.
     */
    private val standIn = ProcessBuilder("node", "stubs/ambient-realtime/server.js")
        .apply { environment()["PORT"] = url.substringAfterLast(':') }.start()
        .also { it.inputReader().readLine() }

    @AfterTest
    fun stopStandIn() = standIn.destroy()

    @Test(timeout = 30_000)
    fun consumeHandsOnTheKeysReadingsUntilTheServerEnds() {
        val messages = mutableListOf<Any>()
        AmbientRealtimeConsumer(AmbientCredentials("app", setOf("k1")), url).consume({
            messages += it
            standIn.outputWriter().use { input ->
                for ((key, time) in listOf("k1" to 1, "k2" to 2, "k1" to 3)) {
                    input.write("""{"apiKey":"$key","date":"d","tz":"UTC","dateutc":$time}""" + "\n")
                }
            }
        }, { messages += it })
        val readings = listOf(1L, 3L).map { AmbientRealtimeData("d", "UTC", it, null, null) }
        // Only k1 is subscribed, so the k2 line (time 2) is expected not to arrive; macAddress and
        // deviceId stay null.
        assertEquals(listOf("""{"devices":[]}""") + readings, messages)
    }

    @Test(timeout = 30_000)
    fun anEmptyApplicationKeyIsRefused() {
        assertFailsWith<IOException> { AmbientRealtimeConsumer(AmbientCredentials("", setOf()), url).consume({}, {}) }
    }
}
