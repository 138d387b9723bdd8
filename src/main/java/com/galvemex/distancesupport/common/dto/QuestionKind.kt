package com.galvemex.distancesupport.common.dto

/**
 * GENEREAL is the overall-satisfaction question of a task; SITUATION asks about one listening
 * situation.
 */
enum class QuestionKind {
    GENEREAL,
    SITUATION,
}
