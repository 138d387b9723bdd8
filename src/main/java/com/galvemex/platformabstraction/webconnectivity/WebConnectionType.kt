package com.galvemex.platformabstraction.webconnectivity

/**
 * Kind of the current network connection.
 */
enum class WebConnectionType {
    NONE,
    WIFI,
    WWAN,
    OTHER
}
