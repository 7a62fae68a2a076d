package us.zalletix.ambient.consumer.realtime

/**
 * Credentials used to authenticate with the Ambient API
 */
data class AmbientCredentials(val applicationKey: String, val apiKeys: Set<String>)
