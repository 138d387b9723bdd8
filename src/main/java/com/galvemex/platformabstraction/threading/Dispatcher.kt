package com.galvemex.platformabstraction.threading

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs operations on a shared pool of background threads, side by side. The AndWait forms block
 * the caller until the work is done.
 */
class Dispatcher {

    fun dispatch(operation: Operation) {
        pool.execute { operation.execute() }
    }

    /**
     * The operations run side by side; onComplete runs after the last of them.
     */
    fun dispatchComposite(compositeOperation: CompositeOperation) {
        pool.execute { runComposite(compositeOperation) }
    }

    fun dispatchAndWait(operation: Operation) {
        pool.submit { operation.execute() }.get()
    }

    fun dispatchCompositeAndWait(compositeOperation: CompositeOperation) {
        runComposite(compositeOperation)
    }

    private fun runComposite(compositeOperation: CompositeOperation) {
        pool.invokeAll(compositeOperation.operations.map { Callable { it.execute() } }).forEach { it.get() }
        compositeOperation.onComplete()
    }

    companion object {
        private val pool: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "Dispatcher").also { it.isDaemon = true }
        }
    }
}
