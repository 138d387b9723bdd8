/*
 * Pairs an offset with a count as an immutable value that compares by value.
 */
package com.galvemex.mobilecore

data class ArrayContext(
	val offset: Int, val count: Int
)
