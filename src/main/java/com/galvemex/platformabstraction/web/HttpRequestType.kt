package com.galvemex.platformabstraction.web

/**
 * HTTP method of a request; the name is the method sent.
 */
enum class HttpRequestType {
    GET,
    POST
}
