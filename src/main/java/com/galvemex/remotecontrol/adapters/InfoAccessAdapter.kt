/*
 * Checks that each argument is non-null, then passes them to the required-interface InfoAccess and
 * returns its XML.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.remotecontrol.InfoAccess

class InfoAccessAdapter(private val adaptee : com.galvemex.remotecontrol.requiredinterface.InfoAccess): InfoAccess {
    override fun getInfoItemXml(
        productKey: String?,
        productVersion: String?,
        itemKey: String?
    ): String {
        // A null argument throws IllegalArgumentException before the adaptee is called.
        require(productKey != null)
        require(productVersion != null)
        require(itemKey != null)
        return adaptee.getInfoItemXml(productKey, productVersion, itemKey)
    }
}
