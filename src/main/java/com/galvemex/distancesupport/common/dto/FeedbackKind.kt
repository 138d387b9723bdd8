package com.galvemex.distancesupport.common.dto

/**
 * How a question is answered: one rating or several.
 */
enum class FeedbackKind {
    SINGLE_CHOICE,
    MULTIPLE_CHOICE,
}
