package com.galvemex.remotecontrol.interfacemodel.common

/**
 * Returns `true` if this iterable contains at least one of the given [values].
 */
fun <T> Iterable<T>.containsAnyOf(values: Iterable<T>): Boolean {
    // Shortcut for empty collections only; an empty non-collection iterable also returns false,
    // because the loop runs zero times.
    if (values is Collection && values.isEmpty()) return false
    for (element in values) if (contains(element)) return true
    return false
}

/**
 * Returns `true` if this iterable contains at least one of the given [values].
 */
fun <T> Iterable<T>.containsAnyOf(vararg values: T): Boolean {
    // No values gives false. For example, listOf(1, 2).containsAnyOf(3, 2) is true.
    for (element in values) if (contains(element)) return true
    return false
}

private inline fun <reified Type : Any> Any?.takeIfItIs(): Type? = takeIf { it is Type } as? Type
