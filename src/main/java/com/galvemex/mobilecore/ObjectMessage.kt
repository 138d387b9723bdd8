/*
 * Bundles an object id, an optional array context and a required payload.
 */
package com.galvemex.mobilecore

data class ObjectMessage(val objectId: ObjectId, val context: ArrayContext?, val content: ObjectPayload)
