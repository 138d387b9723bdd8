/*
 * A mutable holder for the double-tap action setting and its error flag.
 */
package com.galvemex.remotesupport.common.dto

data class DoubleTapControl(
    var acceptStreamAndEndCallEnabled: Boolean,
    var action: DoubleTapControlAction,
    var hasError: Boolean
)
