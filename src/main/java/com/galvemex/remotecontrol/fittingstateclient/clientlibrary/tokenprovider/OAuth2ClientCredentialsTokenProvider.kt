/*
 * Obtains an OAuth2 access token with the client-credentials grant. The token server URL and
 * credentials come from the configuration, and the call goes through a Retrofit service backed by
 * an OkHttp client that uses the configured timeout. getToken posts the grant fields as a form,
 * blocks until the reply arrives, and returns the access token from the Gson-mapped Response. An
 * HTTP error with an error body becomes a WebResourceAccessError.
 */
package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider

import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.OAuth2ClientCredentialsTokenConfiguration
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.WebResourceAccessError

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

// Retrieves oauth2 token with client credentials grant
class OAuth2ClientCredentialsTokenProvider(var configuration: OAuth2ClientCredentialsTokenConfiguration):
    TokenProvider {

    /**
     * The timeout is taken as seconds and converted to microseconds, so 2.5 becomes 2,500,000 µs
     * for both reading and connecting.
     */
    val okHttpClient = OkHttpClient.Builder()
        .readTimeout((configuration.timeout * 1000000.0).toLong(), TimeUnit.MICROSECONDS)
        .connectTimeout((configuration.timeout * 1000000.0).toLong(), TimeUnit.MICROSECONDS)
        .build()
    
    private var service: OAuth2Api = Retrofit.Builder()
        .baseUrl(configuration.tokenServerUrl + "/") //Retrofit requires a trailing '/' in the base URL
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
        .create(OAuth2Api::class.java)

    /**
     * execute() is synchronous, so this blocks the calling thread until the server answers or the
     * timeout expires.
     */
    override fun getToken(): String {
        var result = ""
        val body: MutableMap<String, String> = HashMap()
        body["grant_type"] = "client_credentials"
        body["client_id"] = configuration.clientId
        body["client_secret"] = configuration.clientSecret
        body["scope"] = configuration.scopes

        val response = service.sendRequest(configuration.tokenServerUrl, body).execute()
        // A success with a body yields the token. If there is no body and no error body, the
        // result stays empty instead of throwing.
        if (response.isSuccessful && response.body() != null) {
            result = response.body()!!.accessToken
        } else if (null != response.errorBody()) {
            // codeToKind maps the HTTP status code to an error kind, and response.message()
            // supplies the HTTP reason phrase.
            throw WebResourceAccessError.codeToKind(response.code()).let{
                WebResourceAccessError(it, response.message())
            }
        }
        return result
    }

    interface OAuth2Api {
        @Headers("Content-Type:application/x-www-form-urlencoded")
        @FormUrlEncoded
        @POST
        fun sendRequest(@Url url: String, @FieldMap body: Map<String, String>): Call<Response>
    }
}
