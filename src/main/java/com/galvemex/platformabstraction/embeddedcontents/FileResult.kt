package com.galvemex.platformabstraction.embeddedcontents

/**
 * Contents of an embedded file; null unless [error] is NONE.
 */
class FileResult(val contents: ByteArray?, val error: ErrorCode)
