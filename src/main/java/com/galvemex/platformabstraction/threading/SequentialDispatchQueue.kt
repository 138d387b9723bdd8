package com.galvemex.platformabstraction.threading

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the enqueued operations one after another, in order, on its own thread named [name]. The
 * AndWait forms block the caller until the work is done; called from the queue's own thread they
 * run the work at once. After shutdown, new work is refused.
 */
open class SequentialDispatchQueue(val name: String) {

    private var thread: Thread? = null
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name).also { it.isDaemon = true; thread = it }
    }

    fun enqueue(operation: Operation) {
        executor.execute { operation.execute() }
    }

    /**
     * The operations run in their order, then onComplete.
     */
    fun enqueueComposite(compositeOperation: CompositeOperation) {
        executor.execute { runComposite(compositeOperation) }
    }

    fun enqueueAndWait(operation: Operation) {
        if (Thread.currentThread() === thread) {
            operation.execute()
        } else {
            executor.submit { operation.execute() }.get()
        }
    }

    fun enqueueCompositeAndWait(compositeOperation: CompositeOperation) {
        if (Thread.currentThread() === thread) {
            runComposite(compositeOperation)
        } else {
            executor.submit { runComposite(compositeOperation) }.get()
        }
    }

    fun shutdown() {
        executor.shutdown()
    }

    private fun runComposite(compositeOperation: CompositeOperation) {
        compositeOperation.operations.forEach { it.execute() }
        compositeOperation.onComplete()
    }
}
