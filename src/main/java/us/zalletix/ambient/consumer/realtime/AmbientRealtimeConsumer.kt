package us.zalletix.ambient.consumer.realtime

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.transports.WebSocket
import java.io.IOException
import java.net.URI
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import us.zalletix.ambient.models.AmbientRealtimeData

/**
 * Consumes the Ambient realtime API at [baseUrl], by default the real service unless
 * AMBIENT_REALTIME_URL names another.
 */
class AmbientRealtimeConsumer(
    private val credentials: AmbientCredentials,
    private val baseUrl: String = System.getenv("AMBIENT_REALTIME_URL") ?: "https://rt2.ambientweather.net"
) {
    /**
     * Subscribes to every API key and hands on each message until the server disconnects; throws
     * [IOException] when the connection fails.
     */
    fun consume(onSubscribed: (String) -> Unit, onData: (AmbientRealtimeData) -> Unit) {
        val ended = CountDownLatch(1)
        var failure: IOException? = null
        // Its own client, whose threads are stopped at the end so that the program ends.
        val client = OkHttpClient()
        val options = IO.Options().apply {
            transports = arrayOf(WebSocket.NAME)
            reconnection = false
            webSocketFactory = client
            callFactory = client
        }
        val socket = IO.socket(URI("$baseUrl/?api=1&applicationKey=${credentials.applicationKey}"), options)
        socket.on(Socket.EVENT_CONNECT) {
            socket.emit("subscribe", JSONObject().put("apiKeys", JSONArray(credentials.apiKeys)))
        }
        socket.on("subscribed") { onSubscribed(it[0].toString()) }
        socket.on("data") { onData(AmbientRealtimeData.fromJson(it[0].toString())) }
        socket.on(Socket.EVENT_CONNECT_ERROR) {
            failure = IOException("Ambient realtime connection failed: ${it.firstOrNull()}")
            ended.countDown()
        }
        socket.on(Socket.EVENT_DISCONNECT) { ended.countDown() }
        socket.connect()
        ended.await()
        socket.close()
        client.dispatcher().executorService().shutdown()
        failure?.let { throw it }
    }
}
