/*
 * Forwards remote-control queue calls to a platform SequentialDispatchQueue, wrapping operations
 * and composites in glue adapters. Shutdown is passed straight through.
 */
package com.galvemex.remotecontrol

class GlueSequentialDispatchQueue(val queue: com.galvemex.platformabstraction.threading.SequentialDispatchQueue) : SequentialDispatchQueue {

    override fun enqueue(operation: Operation?) {
        // A null operation or composite throws NullPointerException here and never reaches the
        // queue.
        queue.enqueue(GlueOperation(operation!!))
    }

    override fun enqueueComposite(compositeOperation: CompositeOperation?) {
        queue.enqueueComposite(GlueCompositeOperation(compositeOperation!!))
    }

    override fun enqueueAndWait(operation: Operation?) {
        queue.enqueueAndWait(GlueOperation(operation!!))
    }

    override fun enqueueCompositeAndWait(compositeOperation: CompositeOperation?) {
        queue.enqueueCompositeAndWait(GlueCompositeOperation(compositeOperation!!))
    }

    override fun shutdown() {
        queue.shutdown()
    }
}
