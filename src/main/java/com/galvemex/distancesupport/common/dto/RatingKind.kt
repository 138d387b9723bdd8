/*
 * Three-way rating scale, in the order positive, neutral, negative.
 */
package com.galvemex.distancesupport.common.dto

enum class RatingKind {
    POSITIVE,
    NEUTRAL,
    NEGATIVE,
}
