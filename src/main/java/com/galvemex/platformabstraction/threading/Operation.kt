package com.galvemex.platformabstraction.threading

/**
 * A unit of work run by a Dispatcher or a SequentialDispatchQueue.
 */
interface Operation {
    fun execute()
}
