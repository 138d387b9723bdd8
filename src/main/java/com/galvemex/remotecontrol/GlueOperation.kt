package com.galvemex.remotecontrol

/**
 * Runs an operation of the core as a platform operation.
 */
class GlueOperation(val operation: Operation) : com.galvemex.platformabstraction.threading.Operation {
    override fun execute() {
        operation.execute()
    }
}
