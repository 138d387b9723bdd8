package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

/**
 * Errors shown in the snack bar; the lowest ordinal among the pending ones is shown.
 */
enum class InlineError { NO_ERROR, CONNECTION_FAILED, HI_ADJUSTED_MANUALLY, UNKNOWN }
