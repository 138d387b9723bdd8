package com.galvemex.platformabstraction.web

/**
 * Status, status message and body of a response.
 */
data class HttpResponse(val statusCode: HttpStatusCode, val message: String?, val data: String)
