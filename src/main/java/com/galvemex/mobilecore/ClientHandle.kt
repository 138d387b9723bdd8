package com.galvemex.mobilecore

/** Handle returned by ConnectionManager.requestConnection. */
typealias ClientHandle = Int
