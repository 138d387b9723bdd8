/*
 * Holds the same fields as ObjectMessage, but here the payload may be null as well as the context.
 */
package com.galvemex.mobilecore

data class ObjectNotification(
    val id: ObjectId,
    val context: ArrayContext?,
    val content: ObjectPayload?)
