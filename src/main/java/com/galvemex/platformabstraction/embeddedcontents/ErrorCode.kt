package com.galvemex.platformabstraction.embeddedcontents

/**
 * Outcome of reading embedded contents.
 */
enum class ErrorCode {
    NONE,
    FILE_NOT_FOUND,
    FILE_READ_FAILED
}
