/*
 * Drives FittingStateClient against a local JDK HttpServer that plays both the OAuth2 token
 * endpoint and the fitting-state service. The client gets a bearer token, POSTs the request,
 * follows the Location header, and polls with GET until the resource reports status 2. It returns
 * that status's base64 payload after gzip decompression. Each request to /fs is recorded with its
 * method, path, Authorization and apikey headers, so the test can check the exact sequence.
 */
package com.galvemex.remotecontrol.fittingstateclient.fittingstateclient

import com.galvemex.remotecontrol.FittingStateError
import com.galvemex.remotecontrol.FittingStateErrorType
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.OAuth2ClientCredentialsTokenConfiguration
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.OAuth2ClientCredentialsTokenProvider
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class FittingStateClientTest {
    /**
     * Port 0 binds a free port, and url is built from the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url = "http://127.0.0.1:${server.address.port}"
    private val requests = mutableListOf<String>()

    @After
    fun stop() = server.stop(0)

    /**
     * Sends a JSON body with its exact length, then closes the body, which completes the exchange.
     */
    private fun HttpExchange.reply(code: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /**
     * Builds one resource record with the given status and base64 payload; error is always null.
     */
    private fun resource(status: Int, binary: String = "") =
        """{"id":"1","resourceStatus":$status,"timestamp":0,"binary":"$binary","error":null}"""

    @Test
    fun fittingStateIsPolledUntilTheResourceIsReady() {
        val fittingState = byteArrayOf(4, 2, 0, 7)
        // The payload is gzipped before base64 encoding, so the original four bytes come back only
        // if the client undoes both steps.
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(fittingState) } }.toByteArray()
        server.createContext("/token") { it.reply(200, """{"access_token":"t0k","token_type":"bearer","expires_in":"60"}""") }
        server.createContext("/fs") {
            // Recorded before replying, so requests.size already counts the current request in the
            // branch below.
            requests += "${it.requestMethod} ${it.requestURI.path} ${it.requestHeaders.getFirst("Authorization")} ${it.requestHeaders.getFirst("apikey")}"
            if (it.requestMethod == "POST") {
                it.responseHeaders.add("Location", "$url/fs/1")
                it.reply(201, "{}")
            } else when (requests.size) {
                2 -> it.reply(202, resource(1))
                3 -> it.reply(200, resource(1))
                else -> it.reply(200, resource(2, Base64.getEncoder().encodeToString(gzipped)))
            }
        }
        server.start()
        // The token URL points at the /token context, the service base URL at /fs, and the apikey
        // "key" matches the header recorded below.
        val configuration = FittingStateClientConfiguration(
            OAuth2ClientCredentialsTokenConfiguration(5.0, "$url/token", "client", "secret", ""),
            10.0, 5.0, 0.05, "$url/fs", "", "key")
        var errorType: FittingStateErrorType? = null
        val error = object : FittingStateError {
            override fun setError(type: FittingStateErrorType, message: String?) { errorType = type }
        }

        val result = FittingStateClient(configuration, OAuth2ClientCredentialsTokenProvider(configuration.tokenConfiguration))
            .getFittingState("hi;1", "NO", "1", byteArrayOf(1), error)

        // The error callback must be called with NONE on success, not left unset.
        assertEquals(FittingStateErrorType.NONE, errorType)
        assertArrayEquals(fittingState, result)
        // One POST and three GETs to the path from the Location header, all carrying the token
        // "t0k" from /token and the apikey.
        assertEquals(listOf("POST /fs Bearer t0k key", "GET /fs/1 Bearer t0k key", "GET /fs/1 Bearer t0k key",
            "GET /fs/1 Bearer t0k key"), requests)
    }
}
