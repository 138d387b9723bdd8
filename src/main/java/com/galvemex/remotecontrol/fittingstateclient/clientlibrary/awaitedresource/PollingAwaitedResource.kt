package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource

import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.WebResourceAccessError
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.TokenProvider

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Creates a resource through provided URL and returns the response after the
 * resource creation is done
 *
 * A creation of an awaited resource is usually asynchronous. The HTTP POST
 * request returns a response, which indicates to the client that the resource will be created
 * later. The client has to retrieve the resource as soon as it has been created.
 * The creation of the resource and the retrieval of the resource is therefore decoupled.
 * However, the resource creator needs to ensure that these two requests identify the same resource.
 * Most of the times, the response identifies the resource, but does not return the resource
 * itself. The client has to issue a manual polling request for the now created resource.
 */
class PollingAwaitedResource(val configuration: PollingAwaitedResourceConfiguration) : AwaitedResource {
    /**
     * singleTimeout is in seconds and is converted to microseconds, truncating any rest, e.g. 2.5
     * s gives 2_500_000 µs. It applies to each single connect and read, not to the whole polling.
     */
    val okHttpClient = OkHttpClient.Builder()
            .readTimeout((configuration.singleTimeout * 1_000_000).toLong(),
                TimeUnit.MICROSECONDS)
            .connectTimeout((configuration.singleTimeout * 1_000_000).toLong(),
                TimeUnit.MICROSECONDS)
            .build()
    private var service = Retrofit.Builder()
            .baseUrl("${configuration.resourceContainerUrl}/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(FittingStateApi::class.java)


    /**
     * Creates resource through provided URL and retrieves it, blocking the thread until the result
     * is available
     *
     * @param params Input parameters to create a resource. Includes object name
     * and other parameters needed to create certain resource.
     * @param token accessToken Used to access target resource.
     * @return Response Resource result or exception
     */
    override fun createAndAwait(params: JSONObject, token: String): Response {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                params.toString())

        val request = service.sendRequest(getTokenHeaderContent(token), configuration.apiKey,
                configuration.resourceContainerUrl, body)
        val response = try {
            request.execute()
        } catch (e: IOException) {
            return Response(
                    WebResourceAccessError(if (e is SocketTimeoutException) WebResourceAccessError.ErrorKind.REQUEST_TIMEOUT
                            else WebResourceAccessError.ErrorKind.INTERNAL_ERROR, e.message))
        }

        return interpretCreateResponse(response, token)
    }

    /**
     * Creates resource through provided URL and retrieves it, returning the result through the
     * provided callback
     *
     * @param params Input parameters to create a resource. Includes object name
     * and other parameters needed to create certain resource.
     * @param token accessToken Used to access target resource.
     * @param callback Callback to receive the retrieved resource
     */
    override fun createAndAwait(params: JSONObject, token: String, callback: (Response) -> Unit) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                params.toString())

        service.sendRequest(getTokenHeaderContent(token), configuration.apiKey,
                configuration.resourceContainerUrl, body).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                // Polling makes blocking GET calls, so it runs on a new thread instead of the
                // thread that delivers this callback. The callback is then invoked on that new
                // thread.
                Thread(Runnable { callback(interpretCreateResponse(response, token)) }).start()
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                // A transport failure of the POST never starts polling and reaches the callback as
                // INTERNAL_ERROR.
                callback(Response(
                        WebResourceAccessError(WebResourceAccessError.ErrorKind.INTERNAL_ERROR,
                                t.message)))
            }
        })
    }

    /**
     * Creates resource through provided URL and retrieves it, blocking the thread until the result
     * is available. Uses Tokenprovider instead of token as input parameters.
     *
     * @param params Input parameters to create a resource. Includes object name
     * and other parameters needed to create certain resource.
     * @param tokenProvider Provides token that will be used to access target resource.
     * @return Response Resource result or exception
     */
    override fun createAndAwait(params: JSONObject,
                                tokenProvider: TokenProvider): Response {
        // A null token makes no request and yields GENERAL_SERVER_ERROR.
        return tokenProvider.token?.let {
            createAndAwait(params, it)
        } ?: Response(WebResourceAccessError(WebResourceAccessError.ErrorKind.GENERAL_SERVER_ERROR,
                "Token not properly retrieved"))
    }

    /**
     * Creates resource through provided URL and retrieves it, returning the result through the
     * provided callback. Uses Tokenprovider instead of token as input parameters.
     *
     * @param params Input parameters to create a resource. Includes object name
     * and other parameters needed to create certain resource.
     * @param tokenProvider Provides token that will be used to access target resource.
     * @param callback Callback to receive the retrieved resource
     */
    override fun createAndAwait(params: JSONObject,
                                tokenProvider: TokenProvider,
                                callback: (Response) -> Unit) {
        // Both reading the token and the blocking create run off the caller's thread, and the
        // callback is invoked on that thread.
        Thread(Runnable {
            val response = createAndAwait(params, tokenProvider)
            callback(response)
        }).start()

    }

    /**
     * Get Response after resource creation and polls for resource result
     * until the timeout runs out.
     *
     * @param previousResponse Response from the resource creation
     * @param token Used to access target resource.
     * @return Response after retrieving resource.
     */
    internal fun interpretCreateResponse(
            previousResponse: retrofit2.Response<Response>,
            token: String): Response {
        // This is returned unchanged only if no GET completed and the timeout check below did not
        // fire.
        var response = Response(
                WebResourceAccessError(
                        WebResourceAccessError.ErrorKind.INTERNAL_ERROR,
                        "Error"))

        try {
            // This is checked before the Location header, so a 400 to 403 without Location reports
            // UNAUTHORIZED, not a missing header.
            if (previousResponse.code() in 400..403) {
                throw WebResourceAccessError(WebResourceAccessError.ErrorKind.UNAUTHORIZED,
                        "Unauthorized")
            }
            // This is checked before isSuccessful, so any other failed status without Location
            // reports the missing header instead of its own code.
            val location = previousResponse.headers().get("Location") ?: throw
            WebResourceAccessError(
                            WebResourceAccessError.ErrorKind.GENERAL_SERVER_ERROR,
                            "PollingAwaitedResource Location header missing in response.")

            if (!previousResponse.isSuccessful) {
                throw WebResourceAccessError(
                        WebResourceAccessError.codeToKind(previousResponse.code()),
                        previousResponse.message())
            }

            // The total timeout counts from here, so the POST's own duration is not included.
            val timeoutStart = System.currentTimeMillis()
            var continueCondition = true
            // Get and poll resource until timeout runs out
            while (!didExceedTimeout(timeoutStart) && continueCondition) {
                // stopLoop fires once a GET got an answer other than "not ready yet" (202 or
                // resource status CREATED). Otherwise the GET is repeated after pollingInterval.
                response = getResource(location, token) { continueCondition = false }
                if (continueCondition) {
                    Thread.sleep((configuration.pollingInterval * 1000).toLong())
                }
            }
            // Even a GET that succeeded is replaced by REQUEST_TIMEOUT if it finished after
            // totalTimeout had passed.
            if (didExceedTimeout(timeoutStart)) {
                throw WebResourceAccessError(WebResourceAccessError.ErrorKind.REQUEST_TIMEOUT,
                        "Request timeout")
            }
        } catch (e: WebResourceAccessError) {
            response = Response(e)
        } catch (e: Exception) {
            response = Response(
                    WebResourceAccessError(
                            WebResourceAccessError.ErrorKind.GENERAL_SERVER_ERROR,
                            e.message))
        }
        return response
    }

    private fun didExceedTimeout(startTime: Long): Boolean {
        // totalTimeout is in seconds, e.g. 30.0 gives 30000 ms. Exactly reaching it does not count
        // as exceeded.
        return (System.currentTimeMillis() - startTime) > configuration.totalTimeout * 1000
    }

    /**
     * Checks the response of a resource retrieval
     *
     * @param previousResponse Response that will be checked
     * @param stopLoop will be called once the response has been checked
     * @return Response received
     */
    private fun interpretGetResponse(previousResponse: retrofit2.Response<Response>,
                                     stopLoop: () -> Unit): Response {
        var response: Response
        try {
            // A 202 never throws here. If its body is null, the !! below throws, and the generic
            // catch builds the Response.
            if ((!previousResponse.isSuccessful || previousResponse.body() == null) &&
                    previousResponse.code() != 202) {
                throw WebResourceAccessError(WebResourceAccessError.codeToKind(
                        previousResponse.code()),
                        previousResponse.message())
            }
            response = previousResponse.body()!!

        } catch (e: WebResourceAccessError) {
            response = Response(e)
        } catch (e: Exception) {
            // Only the message is kept in error; exception stays null.
            response = Response("",0, 0, "", e.message)
        }
        // A resource that is still being created keeps the polling loop going.
        if (previousResponse.code() != 202 && response.resourceStatus != Response.RESOURCE_STATUS_CREATED) {
            stopLoop()
        }

        return response
    }

    /**
     * Sends a GET request for a resource and interprets the response
     *
     * @return Response received
     * @param location Target identifier of a server side resource representing a fitting state
     * @param token accessToken Used to access target resource.
     * @param stopLoop Will be called once the response has been checked
     */
    private fun getResource(location: String, token: String, stopLoop: () -> Unit): Response {
        val tokenContent = getTokenHeaderContent(token)
        val request =
                service.sendRequest(tokenContent, configuration.apiKey, location)
        var response: retrofit2.Response<Response>
        try {
            response = request.execute()
        } catch (e: Exception) {
            // This returns without calling stopLoop, so the caller's loop retries after
            // pollingInterval.
            return Response("",0, 0, "", e.message)
        }

        return interpretGetResponse(response, stopLoop)
    }

    private fun getTokenHeaderContent(token: String): String {
        return "Bearer $token"
    }

    /**
     * GET and POST share one method name and differ only by the body parameter.
     */
    interface FittingStateApi {

        @GET
        @Headers("Content-Type:application/json")
        fun sendRequest(@Header("Authorization") token: String,
                        @Header("apikey") apiKey: String,
                        @Url url: String): Call<Response>

        @POST
        @Headers("Content-Type:application/json")
        fun sendRequest(@Header("Authorization") token: String,
                        @Header("apikey") apiKey: String,
                        @Url url: String,
                        @Body jsonObject: RequestBody): Call<Response>

    }
}
