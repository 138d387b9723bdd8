package com.galvemex.phonak.dsapp.views.remotecontrol.common

/**
 * Calls the [consumer] if and only if this instance of Boolean? is not null and true
 */
fun Boolean?.doIfTrue(consumer: (Boolean) -> Unit) {
  if (this == true)
    consumer(this)
}

/**
 * Calls the [consumer] if and only if this instance of Boolean? is not null and false
 */
fun Boolean?.doIfFalse(consumer: (Boolean) -> Unit) {
  if (this == false)
    consumer(this)
}

/**
 * Calls the consumer method if and only if the type of this is [T]
 */
inline fun <reified T : Any> Any?.doIfItIs(consumer: (T) -> Unit): T? {
  return applyIfItIs(consumer)
}

/**
 * Calls the consumer method if and only if the type of this is [T]
 */
inline fun <reified T : Any> Any?.applyIfItIs(consumer: (T) -> Unit): T? {
  // A null receiver or one of another type yields null and skips the consumer; otherwise the cast
  // receiver is returned.
  return (this as? T)
      ?.apply(consumer)
}

/**
 * Applies the [consumer] on this object if an only if the [value] is not null.
 * the type of the [value] is automatically casted when invoking the [consumer]
 */
fun <T: Any, P: Any> T.applyIfValueNotNull(value: P?, consumer: T.(P)->Unit): T {
  if (value != null)
    consumer(value)
  return this
}

inline fun <T : Any> T?.applyIf(predicate: (T) -> Boolean, consumer: (T) -> Unit): T? {
  // The predicate never sees null; a failed check returns the receiver unchanged.
  return if (this != null && predicate(this))
    this.apply(consumer)
  else
    this
}

fun <T1 : Any, T2 : Any> Pair<T1?, T2?>.doIfNeitherNull(consumer: (Pair<T1, T2>) -> Unit) {
  // The consumer is skipped when either side is null.
  first
    ?.let { safeFirst ->
      second
        ?.let { safeSecond ->
          consumer(
            safeFirst to safeSecond
          )
        }
    }
}

fun <T1, T2> Pair<T1?, T2?>.doIfBothEqual(consumer: (Pair<T1?, T2?>) -> Unit) {
  // Two nulls count as equal, so the consumer can receive (null, null).
  if (first == second)
    consumer(
      first to second
    )
}

fun <T1 : Any, T2 : Any> Pair<T1?, T2?>.neitherNull() =
    first != null && second != null

/**
 * Yields null if either side is null, otherwise a pair typed as non-null.
 */
fun <T1 : Any, T2 : Any> Pair<T1?, T2?>.ensureNeitherNull() =
    first
      ?.let { first -> second?.let { second -> first to second }
      }

fun <T1, T2 : Any> Pair<T1?, T2>.bothEqual() =
    first == second

fun <E : Enum<E>> E.isOneOf(vararg values: E) = values.contains(this)
fun <E : Enum<E>> E.isNotOneOf(vararg values: E) = values.contains(this).not()

/**
 * A null receiver acts as empty, so the result is false; no values also gives false.
 */
fun <T> Iterable<T>?.containsAny(vararg values: T) = (this ?: listOf())
    .any { values.contains(it) }

fun <T> Array<T>?.containsAny(vararg values: T) = this?.toList().containsAny(*values)
