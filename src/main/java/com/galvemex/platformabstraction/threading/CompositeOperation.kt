package com.galvemex.platformabstraction.threading

/**
 * Operations that run as one job; onComplete is called once all of them have run.
 */
interface CompositeOperation {
    val operations: ArrayList<Operation>
    fun onComplete()
}
