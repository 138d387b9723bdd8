package com.galvemex.platformabstraction.web

/**
 * One header of a request.
 */
data class HttpHeader(val headerName: String, val headerValue: String)
