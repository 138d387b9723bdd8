/*
 * Forwards remote-control dispatch calls to a platform Dispatcher, wrapping each operation or
 * composite in its glue adapter first. The no-argument constructor creates its own platform
 * Dispatcher.
 */
package com.galvemex.remotecontrol

class GlueDispatcher(val dispatcher: com.galvemex.platformabstraction.threading.Dispatcher) : Dispatcher {
    constructor() : this(com.galvemex.platformabstraction.threading.Dispatcher())

    /**
     * A null argument throws NullPointerException from !! before anything is dispatched, and every
     * method here does the same.
     */
    override fun dispatch(operation: Operation?) {
        dispatcher.dispatch(GlueOperation(operation!!))
    }

    override fun dispatchComposite(compositeOperation: CompositeOperation?) {
        dispatcher.dispatchComposite(GlueCompositeOperation(compositeOperation!!))
    }

    override fun dispatchAndWait(operation: Operation?) {
        dispatcher.dispatchAndWait(GlueOperation(operation!!))
    }

    override fun dispatchCompositeAndWait(compositeOperation: CompositeOperation?) {
        dispatcher.dispatchCompositeAndWait(GlueCompositeOperation(compositeOperation!!))
    }
}
