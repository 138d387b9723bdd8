/*
 * Pairs a reachability value with nullable carrier and technology strings; toString puts Any's
 * class-and-hash text before these fields.
 */
package com.galvemex.remotesupport.model.remotesupport

data class InternetReachabilityStatus(
        val reachability: InternetReachability,
        val carrier: String?,
        val technology: String?
) {
    override fun toString(): String {
        return super.toString() + " reachability: " + reachability + ", carrier: " + carrier + ", technology: " + technology
    }
}
