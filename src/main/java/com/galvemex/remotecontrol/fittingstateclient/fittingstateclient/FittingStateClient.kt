/*
 * Sends a fitting blob to a remote service and returns the processed blob. The input is
 * gzip-compressed and Base64-encoded into a JSON request together with version and brand labels. A
 * polling resource then creates the remote job and waits for its result, using tokens from the
 * provider. The returned binary is Base64-decoded and gunzipped. Failures are logged and reported
 * through the optional error object, and they produce an empty byte array.
 */
package com.galvemex.remotecontrol.fittingstateclient.fittingstateclient

import android.util.Base64
import android.util.Log

import com.galvemex.remotecontrol.FittingStateError
import com.galvemex.remotecontrol.FittingStateErrorType
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.WebResourceAccessError
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource.PollingAwaitedResource
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource.PollingAwaitedResourceConfiguration
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.TokenProvider

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.SocketTimeoutException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.json.JSONObject

class FittingStateClient(
    var configuration: FittingStateClientConfiguration,
    private var tokenProvider: TokenProvider
) : com.galvemex.remotecontrol.FittingStateClient {
    companion object {
        private val TAG = com.galvemex.remotecontrol.FittingStateClient::class.simpleName
    }

    /**
     * Only Exception subtypes are caught, so callers detect failure from the error object or from
     * an empty result.
     */
    override fun getFittingState(
        hiTypeVersion: String,
        privateLabel: String,
        mainBrand: String,
        fittingBlob: ByteArray,
        error: FittingStateError?
    ): ByteArray {
        try {
            // The polling configuration is rebuilt on every call, so changes to the configuration
            // var take effect on the next request.
            var result =
                PollingAwaitedResourceConfiguration(
                    configuration.totalTimeout,
                    configuration.singleTimeout,
                    configuration.pollingInterval,
                    configuration.fittingStateUrl,
                    configuration.apiKey)

            var params = encodeRequestParams(fittingBlob, hiTypeVersion, privateLabel, mainBrand)
            result.let {
                PollingAwaitedResource(it)
            }.let {
                it.createAndAwait(params, tokenProvider)
            }.let {
                // A thrown exception from polling takes precedence over the status check and is
                // rethrown as is to the catch blocks below.
                if (it.exception != null) {
                    Log.e(TAG, "getFittingState() result.exception error: ${it.error}", it.exception)
                    throw it.exception!!
                } else if (it.resourceStatus == 3) {
                    Log.e(TAG, "getFittingState() result.error: ${it.error}")
                    throw if (it.error != null)
                        WebResourceAccessError(WebResourceAccessError.ErrorKind.INTERNAL_ERROR, "Unable to fetch the fitting state. ${it.error}")
                    else
                        WebResourceAccessError(WebResourceAccessError.ErrorKind.INTERNAL_ERROR, " Unable to fetch the fitting state. Unknown prolem.")
                }
                // NONE is set before decompression, so if decoding or gunzip throws, the generic
                // catch overwrites it with INTERNAL_ERROR.
                error?.setError(FittingStateErrorType.NONE, "succeeded")
                return decompressResponse(it.binary)
            }
        } catch (e: WebResourceAccessError) {
            Log.e(TAG, "getFittingState() WebResourceAccessError", e)
            error?.setError(WebResourceAccessError.toFittingStateErrorType(e.kind), e.message)
        } catch (e: SocketTimeoutException) {
            Log.e(TAG, "getFittingState() SocketTimeoutException", e)
            error?.setError(FittingStateErrorType.REQUEST_TIMEOUT, e.localizedMessage)
        } catch (e: Exception) {
            Log.e(TAG, "getFittingState() Exception", e)
            error?.setError(FittingStateErrorType.INTERNAL_ERROR, e.localizedMessage)
        }
        // In case of any error return an empty resulting blob
        return ByteArray(0)
    }

    private fun decompressResponse(binary: String): ByteArray {
        // Flag 0 is Base64.DEFAULT, the same mode encodeRequestParams uses for the request.
        var gzippedFittingState = Base64.decode(binary, 0)
        var byteInputStream = ByteArrayInputStream(gzippedFittingState)
        var gzipInputStream = GZIPInputStream(byteInputStream)

        // A 70-byte payload is read as 32, 32 and 6 bytes, and then read returns -1, which ends
        // the loop.
        val buffer = ByteArray(32)
        val out = ByteArrayOutputStream()
        var guard = gzipInputStream.read(buffer)
        while (guard > 0) {
            out.write(buffer, 0, guard)
            guard = gzipInputStream.read(buffer)
        }
        out.close()
        gzipInputStream.close()
        byteInputStream.close()
        return out.toByteArray()
    }

    private fun encodeRequestParams(binary: ByteArray, hiTypeVersion: String, privateLabel: String, mainBrand: String): JSONObject {
        // The size is only an initial capacity, and the buffer grows if the compressed data is
        // larger.
        val fittingStateBuffer = ByteArrayOutputStream(binary.size)
        fittingStateBuffer.use {
            // finish() writes the gzip trailer before use closes the streams. toByteArray on a
            // closed ByteArrayOutputStream still returns its contents.
            GZIPOutputStream(fittingStateBuffer, true).use {
                it.write(binary)
                it.finish()
                it.flush()
            }
        }.let {
            return JSONObject().apply{
                put("hiVersion", hiTypeVersion)
                put("privateLabel", privateLabel)
                put("mainBrand", mainBrand)
                // Base64.DEFAULT wraps the encoded text with line breaks, so the JSON string may
                // contain newlines.
                put(
                    "binary",
                    Base64.encodeToString(fittingStateBuffer.toByteArray(), 0)
                )
            }
        }
    }
}
