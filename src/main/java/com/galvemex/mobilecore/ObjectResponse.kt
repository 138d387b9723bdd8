/*
 * Holds one object returned by a read, with its array slice, if any, and its bytes.
 */
package com.galvemex.mobilecore

data class ObjectResponse(val id: ObjectId, val context: ArrayContext?, val content: ObjectPayload)
