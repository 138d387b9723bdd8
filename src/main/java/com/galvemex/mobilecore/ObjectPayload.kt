/*
 * Wraps a byte array so that equality and hashing compare the array contents, not the array
 * reference that a data class would otherwise use.
 */
package com.galvemex.mobilecore

data class ObjectPayload(val content: ByteArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ObjectPayload

        if (!content.contentEquals(other.content)) return false

        return true
    }

    override fun hashCode(): Int {
        return content.contentHashCode()
    }
}
