package com.galvemex.platformabstraction.web

/**
 * The address a request goes to.
 */
data class Url(val urlString: String)
