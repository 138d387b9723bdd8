package com.galvemex.platformabstraction.web

/**
 * HTTP status of a response. The 2xx range is OK up to, not including, MULTIPLE_CHOICES.
 */
enum class HttpStatusCode {
    UNSPECIFIED,
    OK,
    MULTIPLE_CHOICES,
    MOVED_PERMANENTLY,
    BAD_REQUEST,
    FORBIDDEN,
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    PAYLOAD_TOO_LARGE
}
