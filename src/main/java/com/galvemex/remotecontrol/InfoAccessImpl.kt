/*
 * Fetches an info item's XML text through an InfoAccessPoint by product key, product version and
 * item key.
 */
package com.galvemex.remotecontrol

import com.galvemex.mobilecore.InfoAccessPoint
import com.galvemex.remotecontrol.requiredinterface.InfoAccess

class InfoAccessImpl(private val infoAccessPoint: InfoAccessPoint): InfoAccess {
    override fun getInfoItemXml(productKey: String, productVersion: String, itemKey: String): String {
        // The lookup gives back either a result or an error text, and the line below decides what
        // to do with each.
        val infoItemString = infoAccessPoint.getInfoItemString(productKey, productVersion, itemKey)
        // Without a result, the lookup's error message is thrown.
        return infoItemString.result ?: throw IllegalStateException(infoItemString.error)
    }
}
