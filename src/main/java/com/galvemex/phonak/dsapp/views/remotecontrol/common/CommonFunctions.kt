package com.galvemex.phonak.dsapp.views.remotecontrol.common

/**
 * Can be used to indicate that some type was not supported at the point when the code was prepared.
 * Throws a [RuntimeException]
 */
fun typeNotSupported(obj: Any?): Nothing {
  // A null object gives the message with "null" between the quotes.
  throw RuntimeException(
      "This code was not prepared for type \"${obj?.javaClass?.simpleName}\""
  )
}

/**
 * Has no function behind but it can be used to indicate a place where nothing should be done
 */
fun IGNORED() {}
