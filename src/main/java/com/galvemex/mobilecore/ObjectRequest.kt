/*
 * Names one object to read, optionally narrowed to an array slice by offset and count.
 */
package com.galvemex.mobilecore

data class ObjectRequest(val id: ObjectId, val context: ArrayContext? = null)
