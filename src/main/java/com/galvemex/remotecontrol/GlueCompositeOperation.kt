/*
 * Adapts a remote-control composite operation to the platform threading interface by wrapping each
 * child in GlueOperation and passing completion through.
 */
package com.galvemex.remotecontrol

class GlueCompositeOperation(val operation: CompositeOperation) : com.galvemex.platformabstraction.threading.CompositeOperation {
    /**
     * Each read builds a new list of new wrappers.
     */
    override val operations: ArrayList<com.galvemex.platformabstraction.threading.Operation>
        get() = ArrayList( operation.getOperations().map { GlueOperation(it) })

    override fun onComplete() {
        operation.onComplete()
    }
}
