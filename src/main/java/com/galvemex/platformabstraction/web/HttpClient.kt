/*
 * Sends one HTTP request through HttpURLConnection and reports most failures as an HttpResponse
 * instead of throwing; a null url throws IllegalArgumentException. executeRequest opens the
 * connection and sets the method, the headers and, for POST, output mode. It then writes any body
 * as UTF-8, maps the numeric status through getHttpStatusCode, and reads the response body only
 * when the mapped status falls in the success range. Errors go through getErrorResponse, which
 * puts the text in the message and sets status UNSPECIFIED.
 */
package com.galvemex.platformabstraction.web

import com.galvemex.platformabstraction.logging.LogLevel
import com.galvemex.platformabstraction.logging.PlatformLogger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class HttpClient(internal val platformLogger: PlatformLogger) {

    fun executeRequest(
        requestType: HttpRequestType?,
        url: Url?,
        headers: ArrayList<HttpHeader>?,
        body: String?
    ): HttpResponse {

        // Open connection to URL
        val urlString: String = url?.urlString ?:  throw IllegalArgumentException("Url can not be null")
        // MalformedURLException is an IOException, so an unparsable url string also comes back as
        // an error response.
        val httpURLConnection: HttpURLConnection = try {
            URL(urlString)
                .openConnection() as HttpURLConnection
        } catch (e: IOException) {
            return getErrorResponse("Error opening connection to URL." + e.message)
        }

        // Set method on connection
        try {
            // A null requestType becomes "null", which setRequestMethod rejects with
            // ProtocolException, an IOException, so it returns an error response.
            httpURLConnection.requestMethod = requestType.toString()
        } catch (e: IOException) {
            return getErrorResponse("Error setting HTTP request method. Inner Exception: " + e.message)
        }

        // Set do output to true if POST request
        if (requestType == HttpRequestType.POST) {
            // doOutput must be set before connect() so the body write below can open the output
            // stream.
            httpURLConnection.doOutput = true
        }

        // Set headers on connection
        try {
            // A null header list is treated as empty.
            for (pair in headers ?: ArrayList<HttpHeader>()) {
                httpURLConnection.setRequestProperty(pair.headerName, pair.headerValue)
            }
        } catch (npe: NullPointerException) {
            return getErrorResponse("Error setting HTTP header. Inner Exception: " + npe.message)
        }

        // Send HTTP request, reading from stream
        try {
            var responseData = ""
            httpURLConnection.connect()
            // A null or empty body skips the write, so a POST may be sent without a payload.
            if (!body.isNullOrEmpty()) {
                val outputStreamWriter = BufferedWriter(
                    OutputStreamWriter(
                        httpURLConnection.outputStream,
                        "UTF-8"
                    )
                )
                outputStreamWriter.write(body)
                outputStreamWriter.flush()
                outputStreamWriter.close()
            }
            // Unlisted codes such as 201 or 500 map to UNSPECIFIED.
            val statusCode = getHttpStatusCode(httpURLConnection.responseCode)
            val responseMessage = httpURLConnection.responseMessage

            // Is status code within 2xx range (OK), if so, read the reponse stream.
            if(statusCode >= HttpStatusCode.OK && statusCode < HttpStatusCode.MULTIPLE_CHOICES){
                responseData = convertStreamToString(httpURLConnection.inputStream)
            }

            return com.galvemex.platformabstraction.web.HttpResponse(
                statusCode,
                responseMessage,
                responseData
            )
        } catch (e: IOException) {
            // Covers connect failures, body write errors and status or stream read errors.
            return getErrorResponse("IO Error reading/writing to connection stream. Inner Exception: " + e.message)
        } catch (e: Exception) {
            return getErrorResponse("Unknown error occurred. Inner Exception: " + e.message)
        } finally {
            // Runs on every exit from this try, including the catch returns.
            httpURLConnection.disconnect()
        }
    }

    /**
     * Unmapped real statuses are also UNSPECIFIED, so status alone does not mark a transport
     * error; the message holds the error text.
     */
    private fun getErrorResponse(errorMessage: String): HttpResponse {
        return com.galvemex.platformabstraction.web.HttpResponse(
            HttpStatusCode.UNSPECIFIED, errorMessage, ""
        )
    }

    /**
     * Example: 202 maps to OK like 200, so callers cannot tell them apart; 201 maps to
     * UNSPECIFIED.
     */
    private fun getHttpStatusCode(statusCode: Int): HttpStatusCode {
        // Maps HTTP Status codes to this enum.
        when (statusCode) {
            200 -> return HttpStatusCode.OK

            202 -> return HttpStatusCode.OK

            300 -> return HttpStatusCode.MULTIPLE_CHOICES

            301 -> return HttpStatusCode.MOVED_PERMANENTLY

            400 -> return HttpStatusCode.BAD_REQUEST

            403 -> return HttpStatusCode.FORBIDDEN

            404 -> return HttpStatusCode.NOT_FOUND

            405 -> return HttpStatusCode.METHOD_NOT_ALLOWED

            413 -> return HttpStatusCode.PAYLOAD_TOO_LARGE

            else -> return HttpStatusCode.UNSPECIFIED
        }
    }

    /**
     * Joins lines with no separators, dropping line breaks, and decodes with the platform default
     * charset; read errors are logged at DEBUGGING and the text read so far is returned.
     */
    private fun convertStreamToString(`is`: InputStream): String {
        val buf = BufferedReader(InputStreamReader(`is`))
        val sb: StringBuilder = java.lang.StringBuilder()
        // This first read sits outside the try, so an IOException here propagates to
        // executeRequest's IOException catch.
        var input: String? = buf.readLine()
        try {
            while (input != null) {
                sb.append(input)
                input = buf.readLine()
            }
        } catch (ioe: IOException) {
          platformLogger.log(
              LogLevel.DEBUGGING,
              String.format("Error converting stream to string: %s", ioe.message)
              )
        } catch (ex: Exception) {
            platformLogger.log(
                LogLevel.DEBUGGING,
                String.format("Error converting stream to string: %s", ex.message)
            )
        } finally {
            try {
                `is`.close()
            } catch (ioe: IOException) {
                platformLogger.log(
                    LogLevel.DEBUGGING,
                    String.format("Error converting stream to string: %s", ioe.message)
                )
            } catch (ex: Exception) {
                platformLogger.log(
                    LogLevel.DEBUGGING,
                    String.format("Error converting stream to string: %s", ex.message)
                )
            }
        }
        return sb.toString()
    }
}
