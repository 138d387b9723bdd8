/*
 * Wraps an integer id in a value type whose equality depends only on that id.
 */
package com.galvemex.mobilecore

data class ObjectId(val id: Int)
