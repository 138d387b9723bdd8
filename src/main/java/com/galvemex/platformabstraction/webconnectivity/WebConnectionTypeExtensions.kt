/*
 * Treats WIFI, WWAN and OTHER as having internet; any other type does not.
 */
package com.galvemex.platformabstraction.webconnectivity

fun WebConnectionType.hasInternetConnection(): Boolean {
    return this == WebConnectionType.WIFI ||
            this == WebConnectionType.WWAN ||
            this == WebConnectionType.OTHER
}
