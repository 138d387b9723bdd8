/*
 * Extension helpers that copy a SideRelated per side and pick its higher or lower value by natural
 * order, falling back to the only non-null side.
 */
@file:JvmName("SideRelatedKt")

package com.galvemex.remotecontrol.interfacemodel.common

import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable

/**
 * Each non-null side is copied; null sides stay null.
 */
fun <T : Copyable<T>> SideRelated<out T?>.deepCopy(): SideRelated<T?> = map { it?.copy() }

/**
 * For example, Individual(3, 5) gives 5, Individual(3, null) gives 3, and two nulls give null.
 */
fun <T : Comparable<T>> SideRelated<T?>.getHigher() = when (this) {
    is SideRelated.Individual -> when {
        (lvalue != null && rvalue != null) -> maxOf(lvalue, rvalue)
        else -> lvalue ?: rvalue
    }
    is SideRelated.Combined -> value
}
/**
 * Mirrors getHigher with minOf; a Combined returns its single value either way.
 */
fun <T : Comparable<T>> SideRelated<T?>.getLower() = when (this) {
    is SideRelated.Individual -> when {
        (lvalue != null && rvalue != null) -> minOf(lvalue, rvalue)
        else -> lvalue ?: rvalue
    }
    is SideRelated.Combined -> value
}

/**
 * The lower of the two side values, or the one that is set.
 */
val <T : Comparable<T>> SideRelated<T?>.lower: T?
    @JvmName("lowerOf") get() = getLower()
