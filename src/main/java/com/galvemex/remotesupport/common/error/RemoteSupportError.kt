/*
 * Wraps an error message with an optional cause; log writes it at error level and returns the same
 * instance so calls can chain.
 */
package com.galvemex.remotesupport.common.error

import android.util.Log

class RemoteSupportError @JvmOverloads constructor(
    val errorMsg: String,
    val throwable: Throwable? = null
) {
    /**
     * A cause with no message gives an empty errorMsg.
     */
    constructor(throwable: Throwable) : this(throwable.message ?: "", throwable = throwable)

    override fun toString(): String = errorMsg

    fun log(tag: String): RemoteSupportError {
        Log.e(tag, this.toString())
        return this
    }
}
