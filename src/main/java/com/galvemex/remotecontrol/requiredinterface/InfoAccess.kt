package com.galvemex.remotecontrol.requiredinterface

/**
 * Access to the info items of the product database.
 */
interface InfoAccess {
    fun getInfoItemXml(productKey: String, productVersion: String, itemKey: String): String
}
