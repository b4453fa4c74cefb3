package common

import factory.ClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.SdkLogger
import network.NetworkResponse
import network.RequestFactory

/** Logging and HTTP calls for the SDK's API clients; requests carry the SDK headers. */
object SdkUtils {

    @JvmStatic
    fun log(tag: String, message: String, t: Throwable?) {
        SdkLogger.log(tag, message, t)
    }

    /** A GET; the first argument is the call's timeout in seconds. */
    @JvmStatic
    suspend fun request(timeoutSeconds: Int, client: ClientFactory, url: String, headers: Map<String, String>?): NetworkResponse =
        send(client, url, false, null, headers, timeoutSeconds * 1000)

    /** A POST of a JSON body. */
    @JvmStatic
    suspend fun post(client: ClientFactory, url: String, body: String?, headers: Map<String, String>?): NetworkResponse =
        send(client, url, true, body, headers, 15_000)

    /**
     * timeoutMs is in milliseconds. request passes seconds times 1000 (e.g. 20 gives 20000), and
     * post always passes 15000.
     */
    private suspend fun send(
        client: ClientFactory, url: String, isPost: Boolean, body: String?, headers: Map<String, String>?, timeoutMs: Int
    ): NetworkResponse = withContext(Dispatchers.IO) {
        // Null headers become an empty map, and the builder gets a copy rather than the caller's
        // map.
        val request = RequestFactory.buildRequest(url, isPost, LinkedHashMap(headers ?: emptyMap()), body, client.context)
        val response = client.execute(request, timeoutMs)
        log("NetworkClient", "${if (isPost) "POST" else "GET"} $url -> ${response.code}", null)
        response
    }
}
