package com.galvemex.remotecontrol.interfacemodel.common

import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable

/**
 * A class that represents a L and R value of a type
 * There can be the case where both a Combined and an Individual instance represent the same value
 * but intrinsically, you can see having two hearing aids just a convenience over one, there is no
 * real difference in usage for this class
 */
sealed class SideRelated<T : Any?> : Copyable<SideRelated<T?>> {
    open operator fun component1(): T? = defactoLValue
    open operator fun component2(): T? = defactoRValue

    abstract fun <C : Comparable<C>> getLower(mapper: (T?) -> C): T?
    abstract fun <C : Comparable<C>> getHigher(mapper: (T?) -> C): T?
    abstract fun <R : Any?> map(mapping: (T?) -> R?): SideRelated<R?>
    abstract override fun copy(): SideRelated<T?>

    fun <C : Comparable<C>> Individual<C?>.combineToLower(): Combined<C?>?
            = getLower()?.let { Combined(it) }
    fun <C : Comparable<C>> Individual<C?>.combineToHigher(): Combined<C?>?
            = getHigher()?.let { Combined(it) }
    /**
     * Invoke an action for all values
     * For a combined value, this invokes the action only once
     */
    abstract fun doOnValues(action: (T?) -> Unit)
    abstract val defactoLValue: T?
    abstract val defactoRValue: T?
    abstract fun all(predicate: (T?) -> Boolean): Boolean
    abstract fun all(elem: T?): Boolean

    abstract fun any(predicate: (T?) -> Boolean): Boolean
    abstract fun any(elem: T?): Boolean

    data class Combined<T: Any?>(val value: T?) : SideRelated<T>() {
        companion object {
            /**
             * Returns null instead of wrapping a null value, so callers must handle a missing
             * Combined.
             */
            inline operator fun <NT> invoke(value: NT?): Combined<NT?>? =
                value?.let { Combined<NT?>(value) }

        }
        /**
         * A single value is both the lower and the higher, so the mapper is never called.
         */
        override fun <C : Comparable<C>> getLower(mapper: (T?) -> C): T? {
            return value
        }
        override fun <C : Comparable<C>> getHigher(mapper: (T?) -> C): T? {
            return value
        }
        override fun copy(): Combined<T?> = Combined(value)
        override fun doOnValues(action: (T?) -> Unit) {
            action(value)
        }
        override fun <R : Any?> map(mapping: (T?) -> R?): Combined<R?> {
            return Combined(mapping(value))
        }

        /**
         * Copies the one value to both sides; a null value gives an Individual with both sides
         * null.
         */
        fun split() = Individual(value, value)
        override fun all(predicate: (T?) -> Boolean): Boolean  = predicate(value)
        override fun all(elem: T?): Boolean = value == elem
        override fun any(predicate: (T?) -> Boolean): Boolean = predicate(value)
        override fun any(elem: T?): Boolean = value == elem
        override val defactoLValue: T? get() = value
        override val defactoRValue: T? get() = value
    }
    data class Individual<T: Any?>(val lvalue: T?, val rvalue: T?) : SideRelated<T>() {
        override fun copy(): Individual<T?> {
            return Individual(lvalue, rvalue)
        }
        override fun <R : Any?> map(mapping: (T?) -> R?): Individual<R?> {
            // Null sides stay null and the mapping only sees non-null values, unlike Combined.map,
            // which passes a null value through the mapping.
            return Individual(lvalue?.let { mapping(it) }, rvalue?.let { mapping(it) })
        }

        inline fun <R: Any> mapNullable(mapping: (T) -> R): Individual<R?> {
            return Individual(lvalue?.let { mapping(it) }, rvalue?.let { mapping(it) })
        }

        inline fun doIfNeitherNull(action: (Pair<T, T>) -> Unit) {
            when {
                (lvalue != null && rvalue != null) -> action(lvalue to rvalue)
            }
        }

        /**
         * Get the value with the smallest value of the given mapping
         * @param mapper mapping to use to calculate the value to compare by - this mapping only
         * is obviously necessary if T is not Comparable itself (or in the sense that you want to
         * have a different order as by intrinsic comparison)
         */
        override fun <C : Comparable<C>> getLower(mapper: (T?) -> C): T?
            = when {
            (lvalue != null && rvalue != null) ->
                if (mapper(rvalue) < mapper(lvalue)) rvalue
                else lvalue
            // With one side null, the other side is returned; if both are null, the result is
            // null.
            lvalue != null -> lvalue
            rvalue != null -> rvalue
            else -> null
        }

        /**
         * On a tie the left value wins, because the right one is only taken when it maps strictly
         * higher. For example, mapped values 3 and 3 return lvalue.
         */
        override fun <C : Comparable<C>> getHigher(mapper: (T?) -> C): T?
        = when {
            (lvalue != null && rvalue != null) ->
                if (mapper(lvalue) < mapper(rvalue)) rvalue
                else lvalue
            rvalue != null -> rvalue
            lvalue != null -> lvalue
            else -> null
        }

        /**
         * Runs right before left, and nulls are passed through, so the action must accept null.
         */
        override fun doOnValues(action: (T?) -> Unit) {
            action(rvalue)
            action(lvalue)
        }

        inline fun doOnNotNullValues(action: (T & Any) -> Unit) {
            lvalue?.let { action(it) }
            rvalue?.let { action(it) }
        }
        /**
         * Both sides set keeps this instance, one side set collapses to a Combined of that side,
         * and neither set gives null.
         */
        fun stripNull(): SideRelated<out T?>? = when {
            (lvalue != null && rvalue != null) -> this
            lvalue != null -> Combined(lvalue)
            rvalue != null -> Combined(rvalue)
            else -> null
        }
        fun <C : Comparable<C>> combineToLower(mapper: (T?) -> C): Combined<T?>? = getLower(mapper)?.let { Combined(it) }
        fun <C : Comparable<C>> combineToHigher(mapper: (T?) -> C): Combined<T?>? = getHigher(mapper)?.let { Combined(it) }

        /**
         * Null sides are passed to the predicate as well.
         */
        override fun all(predicate: (T?) -> Boolean): Boolean  = predicate(lvalue) && predicate(rvalue)
        /**
         * With a null elem this is true only when both sides are null.
         */
        override fun all(elem: T?): Boolean = lvalue == elem && rvalue == elem
        override fun any(predicate: (T?) -> Boolean): Boolean = predicate(lvalue) || predicate(rvalue)
        override fun any(elem: T?): Boolean = lvalue == elem || rvalue == elem

        override val defactoLValue: T? get() = lvalue
        override val defactoRValue: T? get() = rvalue
    }
}
