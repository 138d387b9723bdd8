/*
 * Holds names, session id and image URL, all nullable; toString puts Any's class-and-hash text
 * before the listed fields.
 */
package com.galvemex.remotesupport.model.remotesupport

data class HcpInfo(
        val firstName: String?,
        val lastName: String?,
        val sessionId: String?,
        val imageUrl: String?
) {
    override fun toString(): String {
        return super.toString() + " firstName: " + firstName + ", lastName: " + lastName + ", sessionId: " + sessionId + ", imageUrl: " + imageUrl
    }
}
